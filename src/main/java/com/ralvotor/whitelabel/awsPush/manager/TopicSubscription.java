/*
 * Two strings set only by the constructor and read through getters;
 * AwsPushManager.subscribeToTopic checks both to decide whether a record is due.
 */
package com.ralvotor.whitelabel.awsPush.manager;

/**
 * A push topic and this device's subscription to it. An empty subscription ARN means the device
 * is not subscribed yet.
 */
public class TopicSubscription {

    private String topicArn;
    private String subscriptionArn;

    public TopicSubscription(String topicArn, String subscriptionArn) {
        this.topicArn = topicArn;
        this.subscriptionArn = subscriptionArn;
    }

    public String getTopicArn() {
        return topicArn;
    }

    public String getSubscriptionArn() {
        return subscriptionArn;
    }
}
