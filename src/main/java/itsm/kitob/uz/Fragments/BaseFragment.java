package itsm.kitob.uz.Fragments;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.kaopiz.kprogresshud.KProgressHUD;

import itsm.kitob.uz.API.APIServices;
import itsm.kitob.uz.API.RetroClient;
import itsm.kitob.uz.Activities.BaseActivity;

/**
 * Base for the tab fragments: the API service, a progress overlay of its own and the layout-manager
 * helpers, as BaseActivity gives them to activities. The host must be a BaseActivity.
 */
public class BaseFragment extends Fragment {

    public APIServices apiServices = RetroClient.getApiService();
    private KProgressHUD hud;

    /** As BaseActivity's: an overlay still shown is dismissed first. */
    public void showProgressDialog() {
        if (hud != null) {
            hud.dismiss();
        }
        hud = BaseActivity.showProgressDialog(getActivity());
    }

    public void hideProgressDialog() {
        hud.dismiss();
    }

    public LinearLayoutManager getHorizontalLayoutManager() {
        return ((BaseActivity) getActivity()).getHorizontalLayoutManager();
    }

    public LinearLayoutManager getVerticalLayoutManager() {
        return ((BaseActivity) getActivity()).getVerticalLayoutManager();
    }
}
