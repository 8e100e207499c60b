package com.lanrerio.bd.daffodil.notice_board;

/**
 * One notice-board entry. content is the HTML body (or the "attached files" placeholder) and
 * contentExist is "1" when the server sent a body, "0" otherwise. slug, publicationStatus and the
 * two arguments DiuNoticeActivity always passes as "" are accepted but not stored.
 */
public class Notice {
    private String id;
    private String title;
    private String shortName;
    private String content;
    private String contentExist;
    private String viewCounter;
    private String createdAt;

    /**
     * All eleven arguments are strings, so a swapped pair still compiles. Callers must keep this
     * order: id, title, slug, shortName, content, contentExist, and so on.
     */
    public Notice(String id, String title, String slug, String shortName, String content, String contentExist,
                  String unusedA, String publicationStatus, String viewCounter, String createdAt, String unusedB) {
        this.id = id;
        this.title = title;
        this.shortName = shortName;
        this.content = content;
        this.contentExist = contentExist;
        this.viewCounter = viewCounter;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortName() {
        return shortName;
    }

    public String getContent() {
        return content;
    }

    /**
     * This is the flag as text, "1" or "0", not a boolean.
     */
    public String getContentExist() {
        return contentExist;
    }

    public String getViewCounter() {
        return viewCounter;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
