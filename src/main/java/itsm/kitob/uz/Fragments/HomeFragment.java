package itsm.kitob.uz.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.R;

/**
 * The Home tab: it shows the top books by hosting TopBookFragment.
 */
public class HomeFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainTabbarActivity) getActivity()).showBackButton(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout topBooksContainer = new FrameLayout(inflater.getContext());
        topBooksContainer.setId(R.id.parent);
        return topBooksContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child stays in the child fragment manager while this tab is on the back stack.
        if (getChildFragmentManager().findFragmentById(R.id.parent) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.parent, new TopBookFragment()).commit();
        }
    }
}
