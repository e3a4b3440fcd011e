/*
 * Holds the stories LiveData and gives its mutable form only to a GoodNewsLoader built with the
 * application. The loading and page LiveData belong to that loader and are passed through
 * unchanged. loadPosts forwards straight to fetchGoodNews. As an AndroidViewModel, it outlives
 * configuration changes, so observers that reattach see the last values.
 */
package com.ralvotor.whitelabel.GoodNews.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ralvotor.whitelabel.GoodNews.data.GoodNewsLoader;
import com.ralvotor.whitelabel.model.Post;

import java.util.List;

/**
 * The good-news screen's state: each loaded page of stories, whether a load is over (true) or
 * running (false), and the page the last answer was for.
 */
public class GoodNewsViewModel extends AndroidViewModel {

    private final MutableLiveData<List<Post>> stories = new MutableLiveData<>();
    private final GoodNewsLoader loader;

    public GoodNewsViewModel(Application application) {
        super(application);
        // The loader receives the mutable stories, while getStories hands out the read-only
        // LiveData type.
        loader = new GoodNewsLoader(application, stories);
    }

    public LiveData<List<Post>> getStories() {
        return stories;
    }

    public LiveData<Boolean> getLoading() {
        return loader.getLoadingState();
    }

    public LiveData<Integer> getPage() {
        return loader.getPageState();
    }

    /**
     * The arguments go to the loader as they are. Paging and category choice are handled there.
     */
    public void loadPosts(boolean fromCategory, String categoryId, int page) {
        loader.fetchGoodNews(fromCategory, categoryId, page);
    }
}
