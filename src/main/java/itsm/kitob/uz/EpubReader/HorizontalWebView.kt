/*
 * Shows an EPUB book in a WebView one horizontal page at a time. openEpubFile parses the book with
 * epublib, copies its images and stylesheets into a cache folder and builds the chapter list.
 * gotoPosition then loads one chapter's HTML with the reader's style classes and injects a script
 * that lays the chapter out in screen-wide columns; the script sends the page count back through a
 * JavaScript alert. Swipes move scrollX by one view width per page and step to the neighbouring
 * chapter at either end. Page and chapter changes go out through the EpubReaderListener, which
 * must be set before any touch or page turn.
 */
package itsm.kitob.uz.EpubReader

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import itsm.kitob.uz.R
import itsm.kitob.uz.SupportingFiles.Constants
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.abs
import kotlin.math.ceil
import nl.siegmann.epublib.domain.Book
import nl.siegmann.epublib.domain.Spine
import nl.siegmann.epublib.domain.TOCReference
import nl.siegmann.epublib.epub.EpubReader
import nl.siegmann.epublib.service.MediatypeService

class HorizontalWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet)
    : WebView(context, attrs) {
    /**
     * Chapters in the order the reader shows them. Chapter indexes passed to gotoPosition,
     * chapterName and getTitle all refer to this list.
     */
    private var chapterListTOC = ArrayList<Chapter>()
    /**
     * Every spine item in reading order. It is filled before chapterListTOC because the
     * single-entry TOC cases copy their content from here.
     */
    private var chapterListSpine = ArrayList<Chapter>()
    /**
     * One page count per chapter, in chapter order, filled by the measuring pass in
     * gotoPosition/remeasureAndGotoPosition when isStart is false.
     */
    private var chapterPageList: ArrayList<Int> = ArrayList()
    /**
     * Page count of the loaded chapter as reported by the injected script. It is 0 until the first
     * alert arrives.
     */
    private var pageCount = 0
    /**
     * Zero-based page within the current chapter. The view's scrollX for page n is measuredWidth *
     * n.
     */
    private var currentPage = 0
    private var chapterNumber = 0
    /**
     * Base URL for loaded chapters, pointing into the extracted cache folder so that relative
     * image and CSS links resolve. It stays empty until openEpubFile succeeds.
     */
    private var location = ""
    /**
     * scrollX of the page currently shown. It is reported to the listener as progress.
     */
    private var currentX = 0
    /**
     * The position saved at the start of a remeasureAndGotoPosition measuring pass, restored once
     * every chapter has been measured.
     */
    private var savedX = 0
    private var savedPage = 0
    private var savedChapterNumber = 0
    /**
     * X coordinate of the last ACTION_DOWN. onTouchEvent compares it with the ACTION_UP position.
     */
    private var x1 = -1f
    /**
     * Minimum horizontal travel in pixels for a swipe to count as a page turn. setDelta replaces
     * the starting value.
     */
    private var delta = 30
    private var book: Book? = null
    private var listener: EpubReaderListener? = null

    init {
        setDelta()
    }

    fun setEpubReaderListener(listener: EpubReaderListener) {
        this.listener = listener
    }

    /**
     * Getter with a side effect: each read decrements currentPage before computing the offset. For
     * example, width 1080 and page 3 give page 2 at 2160. Read it once per page turn.
     */
    private val prevPagePosition: Int
        private get() {
            currentPage -= 1
            return ceil((measuredWidth * currentPage).toDouble()).toInt()
        }
    /**
     * Also mutates state: each read advances currentPage. For example, width 1080 and page 2 give
     * page 3 at 3240.
     */
    private val nextPagePosition: Int
        private get() {
            currentPage += 1
            return ceil((measuredWidth * currentPage).toDouble()).toInt()
        }
    private var isPrevious = false

    /**
     * The threshold is 4% of the display width, e.g. 1080 px gives 43 px. The cast requires the
     * view to be created with an Activity context.
     */
    private fun setDelta() {
        val metrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        delta = (metrics.widthPixels * 0.04).toInt()
    }

    /**
     * A horizontal move longer than delta turns the page and consumes the event. A finger moving
     * right goes back, and a finger moving left goes forward. A shorter tap asks the listener to
     * hide the system UI and still passes the event on to the WebView.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                x1 = event.x
            }
            MotionEvent.ACTION_UP -> {
                val x2: Float
                val dx: Float
                x2 = event.x
                dx = x2 - x1
                if (abs(dx) > delta) {
                    if (x2 > x1) {
                        turnPageLeft(dx)
                    } else {
                        turnPageRight(dx)
                    }
                    return true
                } else {
                    listener!!.OnHideSystemUI()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                return super.onTouchEvent(event)
            }
            else -> {
                return super.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Loads chapter chapterNumber and scrolls to progress once it is laid out. With isStart false
     * it starts a measuring walk instead. Each alert appends that chapter's page count and loads
     * the next chapter. After the last chapter it sends the whole list to the listener and reopens
     * chapter 0 at page 0 with isStart true. With isStart true the alert just reports the
     * position.
     */
    fun gotoPosition(
        progress: Int, chapterNumber: Int, currentpage: Int,
        name: String, mode: Int, align: Int, fontSize: Int, fontFamily: Int,
        isPrevious: Boolean, isStart: Boolean
    ){
        try {
            // The fields are set before loading, so the listener and the page-turn code see the
            // requested position even before the alert arrives.
            this.chapterNumber = chapterNumber
            currentPage = currentpage
            currentX = progress
            loadDataWithBaseURL(
                location,
                getHtmlContent(
                    chapterListTOC[chapterNumber].content,
                    fontFamily,
                    mode,
                    fontSize,
                    align
                ),
                chapterListTOC[chapterNumber].mimetype,
                chapterListTOC[chapterNumber].encoding,
                null
            )
            // Every call replaces both clients. The callbacks therefore always use the parameters
            // of the most recent gotoPosition or remeasure call.
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    injectJavascript()
                    // The scroll comes after the script has widened the document into columns;
                    // before that the offset could fall outside the page.
                    scrollTo(progress, 0)
                }
            }
            webChromeClient = object : WebChromeClient() {
                // The injected script reports the chapter's page count through an alert
                override fun onJsAlert(
                    view: WebView,
                    url: String,
                    message: String,
                    result: JsResult
                ): Boolean {
                    val pageCount = message.toInt()
                    setPageCount(pageCount)
                    result.confirm()
                    // This is the parameter, not the field. The field is only cleared here.
                    // Opening a chapter "from the previous one" jumps to its last page, e.g. width
                    // 1080 and pageCount 4 give page 3 at scrollX 3240.
                    if (isPrevious) {
                        scrollTo(ceil((measuredWidth * (pageCount - 1)).toDouble()).toInt(), 0)
                        this@HorizontalWebView.isPrevious = false
                        currentX = ceil((measuredWidth * (pageCount - 1)).toDouble()).toInt()
                        currentPage = pageCount - 1
                    }
                    if (!isStart) {
                        chapterPageList.add(pageCount)
                        // Inside this closure chapterNumber is the captured parameter, so the test
                        // ends the walk once the chapter just measured is the last in
                        // chapterListTOC.
                        if (chapterListTOC.size - 1 == chapterNumber) {
                            listener!!.OnChapterPageListListener(chapterPageList)
                            gotoPosition(
                                0,
                                0,
                                0,
                                name,
                                mode,
                                align,
                                fontSize,
                                fontFamily,
                                isPrevious,
                                true
                            )
                        } else {
                            gotoPosition(
                                progress,
                                chapterNumber + 1,
                                currentpage,
                                name,
                                mode,
                                align,
                                fontSize,
                                fontFamily,
                                isPrevious,
                                isStart
                            )
                        }
                    } else {
                        // During an isStart load this is the only report of the new chapter's page
                        // count. turnPageRight relies on pageCount set just above.
                        listener!!.OnPageChangeListener(
                            currentX,
                            chapterNumber,
                            currentPage,
                            pageCount
                        )
                    }
                    return true
                }
            }
        }
        catch (ex:Exception){
            ex.printStackTrace()
        }


    }

    /**
     * Same measuring walk as gotoPosition. With isSize true on the first call, it clears the old
     * page list, remembers the given position and walks from chapter 0, so the reader returns
     * there after the last chapter.
     */
    fun remeasureAndGotoPosition(
        progress: Int, chapterNumber: Int, currentpage: Int,
        name: String, mode: Int, align: Int, fontSize: Int, fontFamily: Int,
        isPrevious: Boolean, isStart: Boolean, isSize: Boolean
    ) {
        // Unlike gotoPosition, this body has no try block. A chapterNumber outside chapterListTOC
        // throws to the caller.
        this.chapterNumber = chapterNumber
        currentPage = currentpage
        currentX = progress
        loadDataWithBaseURL(
            location,
            getHtmlContent(
                chapterListTOC[chapterNumber].content,
                fontFamily,
                mode,
                fontSize,
                align
            ),
            chapterListTOC[chapterNumber].mimetype,
            chapterListTOC[chapterNumber].encoding,
            null
        )
        // Each step installs fresh clients that capture its own arguments, including the isSize
        // flag of that step.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                injectJavascript()
                scrollTo(progress, 0)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                val pageCount = message.toInt()
                setPageCount(pageCount)
                result.confirm()
                if (isSize) {
                    // Only the first call of a pass has isSize true. Later steps pass false, so
                    // the list grows instead of being cleared again. Every chapter is measured,
                    // so the walk starts again at chapter 0.
                    chapterPageList.removeAll(chapterPageList)
                    // The requested position is kept here, because the walk passes progress and
                    // currentpage along unchanged but reloads from chapter 0.
                    savedPage = currentpage
                    savedX = progress
                    savedChapterNumber = chapterNumber
                    remeasureAndGotoPosition(progress, 0, currentpage, name, mode, align, fontSize, fontFamily, isPrevious, isStart, false)
                    return true
                }
                if (isPrevious) {
                    scrollTo(ceil((measuredWidth * (pageCount - 1)).toDouble()).toInt(), 0)
                    this@HorizontalWebView.isPrevious = false
                    currentX = ceil((measuredWidth * (pageCount - 1)).toDouble()).toInt()
                    currentPage = pageCount - 1
                }
                if (!isStart) {
                    chapterPageList.add(pageCount)
                    // When the last chapter has been measured, the saved position is reopened
                    // through gotoPosition with isStart true. That call reports the position and
                    // does not measure again.
                    if (chapterListTOC.size - 1 == chapterNumber) {
                        listener!!.OnChapterPageListListener(chapterPageList)
                        gotoPosition(
                            savedX,
                            savedChapterNumber,
                            savedPage,
                            name,
                            mode,
                            align,
                            fontSize,
                            fontFamily,
                            isPrevious,
                            true
                        )
                    } else {
                        // The walk continues with isSize false, so the list keeps growing instead
                        // of being cleared and restarted.
                        remeasureAndGotoPosition(
                            progress,
                            chapterNumber + 1,
                            currentpage,
                            name,
                            mode,
                            align,
                            fontSize,
                            fontFamily,
                            isPrevious,
                            isStart,
                            false
                        )
                    }
                } else {
                    listener!!.OnPageChangeListener(
                        currentX,
                        chapterNumber,
                        currentPage,
                        pageCount
                    )
                }
                return true
            }
        }
    }

    /**
     * On page 0 no scroll happens. The request goes to previousChapter instead, which does nothing
     * in chapter 0.
     */
    fun turnPageLeft(dx: Float) {
        if (currentPage > 0) {
            // A single read of the side-effecting getter moves currentPage back by exactly one.
            val prevPagePosition = prevPagePosition
            loadAnimation(prevPagePosition, dx)
            currentX = prevPagePosition
            scrollTo(prevPagePosition, 0)
            listener!!.OnPageChangeListener(
                currentX,
                chapterNumber,
                currentPage,
                pageCount
            )
        } else if (currentPage == 0) {
            previousChapter()
        }
    }

    /**
     * With pageCount still 0, before any alert, the test fails and the swipe goes straight to
     * nextChapter.
     */
    fun turnPageRight(dx: Float) {
        // Pages run from 0 to pageCount - 1; a swipe on the last one moves on to the next chapter.
        if (currentPage < pageCount - 1) {
            val valToScroll = nextPagePosition
            loadAnimation(valToScroll, dx)
            currentX = valToScroll
            scrollTo(valToScroll, 0)
            listener!!.OnPageChangeListener(
                currentX,
                chapterNumber,
                currentPage,
                pageCount
            )
        } else {
            nextChapter()
        }
    }

    /**
     * Does nothing in the last chapter. Otherwise it resets currentPage and asks the listener for
     * chapter + 1 at progress 0. Nothing here loads the chapter itself.
     */
    fun nextChapter() {
        if (chapterListTOC.size > chapterNumber + 1) {
            currentPage = 0
            listener!!.OnChapterChangeListener(
                0,
                chapterNumber + 1,
                currentPage,
                pageCount,
                false
            )
        }
    }

    /**
     * The true flag matches the isPrevious parameter of gotoPosition, which opens the chapter on
     * its last page once its page count is known.
     */
    fun previousChapter() {
        if (chapterNumber - 1 >= 0) {
            listener!!.OnChapterChangeListener(
                currentX,
                chapterNumber - 1,
                currentPage,
                pageCount,
                true
            )
        }
    }

    /**
     * Name of the current chapter from chapterListTOC. An index outside the list is caught and
     * gives an empty string.
     */
    val chapterName: String
        get() {
            return try {
                chapterList()[chapterNumber]
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    /**
     * Builds a fresh list of chapter names on each call, in the same order and with the same
     * indexes as chapterListTOC.
     */
    fun chapterList(): ArrayList<String> {
        val tocList: ArrayList<String> = ArrayList()
        try {
            for (i in chapterListTOC.indices) {
                tocList.add(chapterListTOC[i].name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return tocList
    }

    /**
     * Overrides WebView.getTitle with the first 20 characters of the current chapter's text, with
     * its HTML markup stripped.
     */
    override fun getTitle(): String {
        val text = Html.fromHtml(chapterListTOC[chapterNumber].content).toString()
        return text.take(20)
    }

    /**
     * Animates scrollX from where the page appears under the finger (currentX minus the swipe
     * distance) to the target page over 200 ms. Callers run it before updating currentX, so the
     * start uses the old page.
     */
    private fun loadAnimation(valToScroll: Int, dx: Float) {
        val anim = ObjectAnimator.ofInt(
            this@HorizontalWebView, "scrollX",
            currentX - dx.toInt(), valToScroll
        )
        anim.duration = 200
        anim.interpolator = LinearInterpolator()
        anim.start()
    }

    fun setPageCount(pageCount: Int) {
        this.pageCount = pageCount
    }

    /**
     * Fills chapterListTOC from the table of contents. A single TOC entry takes its content from
     * the spine: item 0 when the spine has one item, item 1 when it has two. Otherwise every entry
     * gets its own resource, and children are added right after their parent, depth first.
     */
    private fun processChaptersByTOC(tocReferences: List<TOCReference>, language: String) {

        if (tocReferences.isNotEmpty()) {
            if (tocReferences.size == 1 && chapterListSpine.size == 1) {
                chapterListTOC.add(
                    Chapter(
                        tocReferences[0].title,
                        chapterListSpine[0].content,
                        chapterListSpine[0].href,
                        language,
                        chapterListSpine[0].mimetype,
                        chapterListSpine[0].encoding
                    )
                )
            } else if (tocReferences.size == 1 && chapterListSpine.size == 2) {
                chapterListTOC.add(
                    Chapter(
                        tocReferences[0].title,
                        chapterListSpine[1].content,
                        chapterListSpine[1].href,
                        language,
                        chapterListSpine[1].mimetype,
                        chapterListSpine[1].encoding
                    )
                )
            } else {
                for (tocReference in tocReferences) {
                    try {
                        // The resource bytes are decoded with the platform default charset. The
                        // resource's declared encoding is only stored in the Chapter.
                        chapterListTOC.add(
                            Chapter(
                                tocReference.title, String(
                                    tocReference
                                        .resource.data
                                ), tocReference.resource.href,
                                language,
                                tocReference
                                    .resource.mediaType.name,
                                tocReference.resource.inputEncoding
                            )
                        )
                        if (tocReference.children.size > 0) {
                            // Nested entries take the book's metadata language rather than the
                            // language parameter. This needs book to be set, as openEpubFile does
                            // first.
                            processChaptersByTOC(tocReference.children, book!!.metadata.language)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * A null spine leaves chapterListSpine empty. The single-entry TOC branches then index into an
     * empty list.
     */
    private fun processChaptersBySpine(spine: Spine?, language: String) {
        if (spine != null) {
            for (i in 0 until spine.size()) {
                chapterListSpine.add(
                    Chapter(
                        "Старт", String(
                            spine.getResource(
                                i
                            ).data
                        ), spine.getResource(i).href,
                        language,
                        spine.getResource(i).mediaType.name,
                        spine.getResource(i).inputEncoding
                    )
                )
            }
        }
    }

    /**
     * Opens the book at epubLocation and prepares it for display. Any exception is swallowed,
     * leaving the chapter lists as far as they got. The input stream is closed in every case.
     */
    fun openEpubFile(epubLocation: String) {
        var inputStream: InputStream? = null
        try {
            inputStream = BufferedInputStream(FileInputStream(epubLocation))
            book = EpubReader().readEpub(inputStream)
            val tempPath = context.cacheDir.toString() + "/tempfiles"
            // The temp folder is wiped before extraction, so files from a previously opened book
            // cannot be picked up by relative links.
            deleteFiles(File(tempPath))
            if (!File(tempPath).exists()) {
                File(tempPath).mkdirs()
            }
            try {
                downloadResource(tempPath)
            } catch (ex: Exception) {
                Log.e("Exception", ex.message)
            }
            val file = File(tempPath + File.separator + "OEBPS")
            // Directory from the OPF path with "content.opf" and every slash removed, e.g.
            // "OPS/content.opf" gives "OPS". It is used only if it names an existing folder.
            val relativeResourcePath =
                book!!.opfResource.href.replace("content.opf", "").replace("/", "")
            val file2 = File(tempPath + File.separator + relativeResourcePath)
            // Base URL choice: an OEBPS folder wins, then the OPF folder, then the temp root. It
            // ends in a separator so that relative links resolve inside it.
            location = if (file.exists() && file.isDirectory) {
                "file://" + tempPath + File.separator + "OEBPS" + File.separator
            } else if (file2.exists() && file2.isDirectory && relativeResourcePath != "") {
                "file://" + tempPath + File.separator + relativeResourcePath + File.separator
            } else {
                "file://" + tempPath + File.separator
            }
            chapterListTOC.clear()
            chapterListSpine.clear()
            // The spine goes first because processChaptersByTOC reads chapterListSpine in its
            // single-entry cases.
            processChaptersBySpine(book!!.spine, book!!.metadata.language)
            processChaptersByTOC(book!!.tableOfContents.tocReferences, book!!.metadata.language)
        } catch (e: Exception) {
        } finally {
            if (inputStream != null) try {
                inputStream.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * Writes every JPG, PNG, GIF and CSS resource under outputDirectory at its href path. Media
     * types are matched by identity against the MediatypeService constants. An IOException ends
     * the loop and is only logged.
     */
    private fun downloadResource(outputDirectory: String) {
        try {
            val resources = book!!.resources
            for (resource in resources.all) {
                if (resource.mediaType === MediatypeService.JPG
                    || resource.mediaType === MediatypeService.PNG
                    || resource.mediaType === MediatypeService.GIF
                    || resource.mediaType === MediatypeService.CSS
                ) {
                    val resourceFile = File(outputDirectory + File.separator + resource.href)
                    // Skip resources whose path would leave the output directory
                    if (!resourceFile.canonicalPath.startsWith(File(outputDirectory).canonicalPath + File.separator)) {
                        continue
                    }
                    val path = resourceFile.absolutePath
                    // Parent folder is everything before the last "/" of the absolute path. It is
                    // created when missing, so nested hrefs like images/a/b.png can be written.
                    val indexOfFileName = resourceFile.absolutePath.lastIndexOf("/")
                    val subPath = path.substring(0, indexOfFileName)
                    val subPathDirectory = File(subPath)
                    if (!subPathDirectory.exists()) {
                        subPathDirectory.mkdirs()
                    }
                    resourceFile.createNewFile()
                    FileOutputStream(resourceFile).use { outputStream ->
                        outputStream.write(resource.data)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("error", e.message)
        }
    }

    /**
     * Deletes depth first, children before the folder itself, because a folder must be empty
     * before File.delete can remove it. A missing path is not a directory, and deleting it simply
     * returns false.
     */
    private fun deleteFiles(file: File) {
        if (file.isDirectory) {
            val directory = file.listFiles()
            if (directory != null) {
                for (child in directory) deleteFiles(child)
            }
            file.delete()
        } else {
            file.delete()
        }
    }

    /**
     * The script stretches the html element to pageCount screen widths and splits it into that
     * many gap-free columns, one per page. pageCount is floor(fullH / innerHeight) + 1, e.g. 2500
     * / 800 gives 4 pages. The second loadUrl calls the script and alerts its result, which
     * onJsAlert parses with toInt.
     */
    private fun injectJavascript() {
        val js = "javascript:".plus("function initialize(){\n") +
                "    var d = document.getElementsByTagName('html')[0];\n" +
                "    var ourH = window.innerHeight;\n" +
                "    var ourW = window.innerWidth;\n" +
                "    var fullH = d.offsetHeight;\n" +
                "    var pageCount = Math.floor(fullH/ourH) + 1;\n" +
                "    var currentPage = 0;\n" +
                "    var newW = pageCount*window.innerWidth;\n" +
                "    d.style.height = ourH+'px';\n" +
                "    d.style.width = newW+'px';\n" +
                "    d.style.margin = 0;\n" +
                "    d.style.webkitColumnGap = '0px';\n" +
                "    d.style.webkitColumnCount = pageCount;\n" +
                "    document.head.innerHTML = document.head.innerHTML + " +
                "'<meta name=\"viewport\" " +
                "content=\"height=device-height, " +
                ", width=device-width, initial-scale=1.0;" +
                " maximum-scale=1.0; minimum-scale=1.0; user-scalable=0\" />'" +
                ";    return pageCount;\n}"
        loadUrl(js)
        loadUrl("javascript:alert(initialize())")
    }

    private fun getHtmlContent(
        htmlContent: String?,
        fontFamily: Int,
        mode: Int,
        fontSize: Int,
        align: Int
    ): String {
        // The stylesheet tag is inserted just before </head>. Content without a closing head tag
        // gets no stylesheet, and null content throws at the !! operator.
        val cssTag = context.getString(R.string.css_tag)
        val cssStr = String.format(cssTag, "file:///android_asset/css/Style.css")
        var data: String = htmlContent?.replace("</head>", "\n$cssStr\n" + "</head>")!!
        var styleClass = ""
        // Builds a space-separated class list, e.g. FONT_LORA, mode 2, size 3 and align 2 give
        // "lora nightMode textSizeThree centerAlign". Values that match no case add nothing.
        when (fontFamily) {
            Constants.FONT_ANDADA -> styleClass = styleClass.plus("andada")
            Constants.FONT_LATO -> styleClass = styleClass.plus("lato")
            Constants.FONT_LORA -> styleClass = styleClass.plus("lora")
            Constants.FONT_RALEWAY -> styleClass = styleClass.plus("raleway")
        }
        when (mode) {
            2 -> styleClass = styleClass.plus(" nightMode")
            3 -> styleClass = styleClass.plus(" wineMode")
        }
        when (fontSize) {
            1 -> styleClass = styleClass.plus(" textSizeOne")
            2 -> styleClass = styleClass.plus(" textSizeTwo")
            3 -> styleClass = styleClass.plus(" textSizeThree")
            4 -> styleClass = styleClass.plus(" textSizeFour")
            5 -> styleClass = styleClass.plus(" textSizeFive")
        }
        when (align) {
            1 -> styleClass = styleClass.plus(" leftAlign")
            2 -> styleClass = styleClass.plus(" centerAlign")
        }
        // Every "<html" occurrence gets the classes and an onclick handler calling onClickHtml.
        data = data.replace("<html", "<html class=\"" + styleClass + "\"" + " onclick=\"onClickHtml()\"")
        return data;
    }

    /**
     * Callbacks for the host screen. Chapter changes are requests the host acts on. Page changes
     * report progress as a scrollX offset together with a zero-based page number. The page list
     * arrives once per measuring walk, one entry per chapter.
     */
    interface EpubReaderListener {
        fun OnHideSystemUI()
        fun OnChapterChangeListener(
            progress: Int,
            chapterNumber: Int,
            pageNumber: Int,
            chapterPageCount: Int,
            isPrevious: Boolean
        )

        fun OnPageChangeListener(
            progress: Int,
            chapterNumber: Int,
            pageNumber: Int,
            chapterPageCount: Int
        )

        fun OnChapterPageListListener(chapterPageList: ArrayList<Int>?)
    }
}
