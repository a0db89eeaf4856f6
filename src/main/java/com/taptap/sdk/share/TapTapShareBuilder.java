/*
 * A fluent builder: each add call stores one value, replaces any earlier one and returns the
 * builder. build() can be called more than once, and each TapTapShare keeps the values held at the
 * moment of that call.
 */
package com.taptap.sdk.share;

/**
 * Collects what a TapTap share carries; build() gives the TapTapShare that sends it.
 * Values not added are left out of the share.
 */
public class TapTapShareBuilder {

    private String title;
    private String contents;
    private String hashtagIds;
    private String groupLabelId;

    /**
     * Passing null clears a value set earlier, which leaves it out of the share.
     */
    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    /** Comma-separated hashtag ids. */
    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        this.hashtagIds = hashtagIds;
        return this;
    }

    /** One forum group label id. */
    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        this.groupLabelId = groupLabelId;
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare(title, contents, hashtagIds, groupLabelId);
    }
}
