/*
 * Shows a swipeable pager of story cards that `GoodNewsViewModel` loads one page at a time.
 * `onCreate` reads the category extras, binds the views, requests page 1 and then registers the
 * observers. Each stories emission is appended to the shared `stories` list, which either creates
 * the pager on the first page or refreshes the adapter on later pages. Selecting a page near the
 * end of the list requests the next page, counts scrolls toward interstitial ads and routes card
 * taps to post detail or the photo gallery. The `page` counter is written both by `loadStories`
 * and by the view model's page observer.
 */
package com.ralvotor.whitelabel.GoodNews.view

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.ralvotor.whitelabel.FeedActivities.BookmarkedPostsActivity
import com.ralvotor.whitelabel.FeedActivities.BriefPagerAdapter
import com.ralvotor.whitelabel.GoodNews.viewmodel.GoodNewsViewModel
import com.ralvotor.whitelabel.NewPhotoGallery.PhotoGalleryActivity
import com.ralvotor.whitelabel.chittinews.R
import com.ralvotor.whitelabel.commonActivites.BaseActivity
import com.ralvotor.whitelabel.model.AppConfig
import com.ralvotor.whitelabel.model.Post
import com.ralvotor.whitelabel.model.config.SectionStyle
import com.ralvotor.whitelabel.other.ads.MyInterstitialAd
import com.ralvotor.whitelabel.other.helper.Helper
import com.ralvotor.whitelabel.other.helper.TrackingHelper
import com.ralvotor.whitelabel.other.logging.AppLog
import com.ralvotor.whitelabel.other.utilities.InfiniteViewPager

class GoodNewsActivity : BaseActivity() {

    private var viewPager: InfiniteViewPager? = null
    private var adapter: BriefPagerAdapter? = null
    private var noInternetLayout: RelativeLayout? = null
    private var pageIndicatorLayout: RelativeLayout? = null
    private var errorTextView: TextView? = null
    private var titleTextView: TextView? = null

    private var progressBar: ProgressBar? = null
    private var popularNewsLayout: LinearLayout? = null
    /**
     * The same list object is handed to the adapter and to `Helper.openPostDetail`; it is only
     * appended to here, so every loaded page stays in it.
     */
    private var stories = ArrayList<Post>()
    /**
     * Written only by `setViewType`, which sets it to 1 when a drag settles.
     */
    private var viewType = 1

    /**
     * Holds the last pager scroll state; the value 1 matches `ViewPager.SCROLL_STATE_DRAGGING`.
     */
    private var loadState = 0
    private var selectedPosition = 0
    /**
     * Receives the raw pager index on each page selection, starting from 1000.
     */
    private var adFrequency = 1000

    private var toolbar: Toolbar? = null


    /**
     * An empty value means top-stories mode; any other value is sent to the view model as a
     * category filter.
     */
    private var categoryId: String? = ""

    private var viewModel: GoodNewsViewModel? = null
    private var isTopStories = true
    private  lateinit var context : GoodNewsActivity
    /**
     * Counts page selections since the last interstitial was attempted.
     */
    private var scrollCount = 0
    private var loadFreshView : View? = null
    /**
     * Starts at 1, is incremented by `loadStories` and is overwritten whenever the view model
     * publishes its page.
     */
    private var page = 1


    private fun observeViewModel() {
        viewModel?.getStories()?.observe(this, Observer { listPosts ->

                AppLog.e("news story from api",""+listPosts.toString())
            // On page 1 the pager and adapter do not exist yet, so they are built. Later pages
            // reuse the adapter, which shares this list, so a notify is enough. For example, the
            // first emission with page=1 calls `initViewPager`, and after `loadStories` sets
            // page=2 the next emission only notifies.
            stories.addAll(listPosts as ArrayList<Post>)
            if (page > 1) {
                adapter?.notifyDataSetChanged()
            } else {
                initViewPager()
            }
            if (stories.size > 0) {
                noInternetLayout?.visibility = View.GONE

            } else {
                noInternetLayout?.visibility = View.VISIBLE
                // The error text is replaced only when online; offline, the layout keeps whatever
                // text it already shows.
                if (Helper.isNetworkAvailable(context)) {

                    errorTextView?.text = "No popular post to show."
                }
            }

            })


        // A true value hides both load indicators. The empty-state check waits 500 ms so a stories
        // emission arriving just after can fill the list first.
        viewModel?.getLoading()?.observe(this, Observer{
            if (it!!) {
                Handler().postDelayed({
                    if (stories.size > 0) {
                        noInternetLayout?.visibility = View.GONE

                    } else {
                        noInternetLayout?.visibility = View.VISIBLE
                        if (Helper.isNetworkAvailable(context)) {

                            errorTextView?.text = "No popular post to show."
                        }
                    }
                },500)
                progressBar?.visibility = View.GONE
                loadFreshView?.visibility = View.GONE

            } else {
                progressBar?.visibility = View.VISIBLE
                loadFreshView?.visibility = View.VISIBLE

            }
        })

        viewModel?.getPage()?.observe(this, Observer {

            // Keeps the local counter in step with the page the view model reports.
            page = it as Int

        })



    }


    override fun applyToolbarStyle() {
        super.setToolbarStyle(Color.BLACK, R.drawable.ic_dialog_close_light)

    }

    fun setViewType(viewType: Int) {
        this.viewType = viewType
    }

    fun getLoadState(): Int {
        return loadState
    }

    fun setLoadState(loadState: Int) {
        this.loadState = loadState

    }


    fun openBookmarks() {
        val intent = Intent(baseContext, BookmarkedPostsActivity::class.java)
        // Request code 1; this class does not override `onActivityResult`.
        startActivityForResult(intent, 1)
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    fun setAdFrequency(index: Int) {
        this.adFrequency = index
    }


    /**
     * Setups the views
     */
    private fun initViews() {

        // `context` is lateinit and must be assigned before tracking, the pager or any observer
        // touches it, which is why `initViews` runs first in `onCreate`.
        context = this@GoodNewsActivity

        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        progressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        titleTextView = findViewById<View>(R.id.titleTextView) as TextView
        popularNewsLayout = findViewById<View>(R.id.popularNewsLinearLayout) as LinearLayout
        noInternetLayout = findViewById<View>(R.id.no_internet_goto_saved_article) as RelativeLayout
        errorTextView = findViewById<View>(R.id.errorTV) as TextView
        pageIndicatorLayout = findViewById<View>(R.id.pageIndicatorLayout) as RelativeLayout


        pageIndicatorLayout?.setOnClickListener {

            // Opens a new instance of this screen rather than changing the current pager.
            startActivity(Intent(context,GoodNewsActivity::class.java)
                .putExtra("CATEGORY_ID",0))
        }

        // Stays hidden until the stories or loading observer decides whether the list is empty.
        noInternetLayout?.visibility = View.GONE

        //add back button to toolbar
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""


        //tint the overflow icon white
        val overflowIcon = toolbar?.overflowIcon
        // The non-null assertion throws if the toolbar has no overflow icon.
        overflowIcon!!.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.MULTIPLY)


        titleTextView?.text = AppConfig.getInstance(this).featureConfig.featuresConfig.goodNewsConfig.title


        // When offline at start, the spinner is hidden immediately instead of waiting for a
        // loading update.
        if (!Helper.isNetworkAvailable(context)) {

            progressBar?.visibility = View.GONE

        }
    }


    private fun initViewPager() {
        // The pager is looked up only when the first page of stories arrives.
        viewPager = findViewById<View>(R.id.popularNewsViewPager) as InfiniteViewPager
        val style = createCardStyle()

        // `stories` is passed by reference, so later `addAll` calls become visible after
        // `notifyDataSetChanged`.
        adapter = BriefPagerAdapter(context,stories,popularNewsLayout,style, R.layout.good_news_news_card, supportFragmentManager,isTopStories)

        setupViewPagerListeners()
    }

    private fun createCardStyle(): SectionStyle {
        // The card height is the full display height in pixels.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val style = SectionStyle()
        style.backgroundColor = "#ffffff"
        style.titleColor = "#000000"
        style.height = metrics.heightPixels.toFloat()
        style.showDescription = true
        style.showImage = true
        style.descriptionColor = "#000000"
        // The `margins` slots 0 to 3 get 20, 10, 20 and 10.
        style.margins[0] = 20f
        style.margins[1] = 10f
        style.margins[2] = 20f
        style.margins[3] = 10f
        style.showByline = true
        style.descriptionTextSize = 13f
        style.titleTextSize = 18f
        style.bylineTextSize = 12f
        style.layoutType = "imageThenTitle"
        return style
    }


    /**
     * Sets the listeners on view pager
     */
    private fun setupViewPagerListeners() {
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    i: Int,
                    v: Float,
                    i1: Int
            ) {
            }

            override fun onPageSelected(i: Int) {
                setAdFrequency(i)
                // The pager index keeps growing while the list is finite, so it wraps. For
                // example, with 10 stories, i=23 gives index 3.
                val index = i % stories.size
                setSelectedPosition(index)

                //load more from the api, unless a load is still running
                if (stories.size > 0 && i > 0 && i >= stories.size - 2 && viewModel?.getLoading()?.value != false)
                    loadStories()


                // With an adInterval of 5, every fifth selection resets the counter and tries to
                // show an ad.
                scrollCount++
                val adInterval = AppConfig.getInstance(context).featureConfig.adInterval

                //if more than a number of items have been scrolled, then show an ad
                if (scrollCount % adInterval == 0) {
                    scrollCount = 0
                    showInterstitialAd()

                }

            }

            override fun onPageScrollStateChanged(i: Int) {
                //when a drag settles, reset the view type
                if (getLoadState() == 1 && i == ViewPager.SCROLL_STATE_SETTLING) {

                    setViewType(1)
                }

                setLoadState(i)
            }
        })

        //handle card item clicks
        viewPager?.setOnItemClickListener(object : InfiniteViewPager.OnItemClickListener {
            override fun onItemClick(page: Int) {
                // The adapter maps the tapped page to a list index; if no adapter exists, the raw
                // page is used unchanged.
                val position = adapter?.storyIndex(page) ?: page

                when {
                    // Videos and all types other than photos open through Helper.openPostDetail with
                    // the same arguments.
                    stories[position].type.equals("videos", true) ->
                        Helper.openPostDetail(context, stories, position, 2,null,1)

                    stories[position].type.equals("photos", true) -> {
                        val intent = Intent(context, PhotoGalleryActivity::class.java)
                        // The gallery receives the whole post plus its title as separate extras.
                        intent.putExtra("post", stories[position])
                        intent.putExtra("title", stories[position].title)
                        startActivity(intent)
                    }
                    else -> Helper.openPostDetail(context, stories, position, 2,null,1)
                }
            }
        })

    }


    /**
     * Shows an interstitial ad
     */
    private fun showInterstitialAd() {
        val interstitialAd = MyInterstitialAd.getInstance().ad
        // If no ad is loaded, nothing happens, and the scroll counter has already been reset by
        // the caller.
        if (interstitialAd != null && interstitialAd.isLoaded) {
            interstitialAd.show()
        }
    }

    private fun loadStories() {
        // The view is looked up on every call; it stays visible until the loading observer reports
        // true.
        loadFreshView = findViewById<View>(R.id.ll_load_fresh)
        loadFreshView?.visibility = View.VISIBLE
        // The page is incremented before the request, so the view model receives the page number
        // being fetched.
        page += 1
        if (categoryId.equals(""))
        viewModel?.loadPosts(false, "", page)
        else
            viewModel?.loadPosts(true, categoryId, page)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_good_news)


        val bundle = intent.extras
        //get categoryId
        categoryId = bundle?.getString("CATEGORY_ID", "") ?: ""
        val categoryName = bundle?.getString("CATEGORY_NAME", "")

        initViews()

        // Tracking errors are printed and ignored so the screen still opens.
        try {
            //track the good news screen
            TrackingHelper.getInstance(context).trackScreen("GoodNewsView", context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The view model is scoped to this activity through `ViewModelProviders`.
        viewModel = ViewModelProviders.of(this).get(GoodNewsViewModel::class.java)
        // Chooses between top stories, titled from app config, and a category feed, titled with
        // the passed name when present.
        if (categoryId.equals("")) {
            isTopStories = true
            titleTextView ?.text=AppConfig.getInstance(this).featureConfig.featuresConfig.goodNewsConfig.title
            viewModel?.loadPosts(false, "", page)

        }
        else{
            isTopStories = false
           if(categoryName!=null){
               titleTextView?.text = categoryName
           }
            viewModel?.loadPosts(true, categoryId, page)
        }
        // Observers are registered after the first request; LiveData still delivers its latest
        // value to a new observer.
        observeViewModel()
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar back arrow enabled in `initViews` closes this screen.
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }


    fun onSavedArticleTapped(v: View) {
        // Opens the bookmarks screen through `openBookmarks`.
        openBookmarks()

    }




}
