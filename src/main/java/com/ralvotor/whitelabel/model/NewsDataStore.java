package com.ralvotor.whitelabel.model;

/**
 * Names the preference file that holds the saved breaking news ("BREAKING_NEWS_SAVED_DATA").
 */
public class NewsDataStore {
}
