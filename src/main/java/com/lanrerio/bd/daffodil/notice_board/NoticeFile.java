package com.lanrerio.bd.daffodil.notice_board;

/**
 * One file attached to a notice. updatedAt is accepted but not stored.
 */
public class NoticeFile {
    private String fileTitle;
    private String fileName;
    private String createdAt;

    /**
     * fileName holds the file's address. The arguments are all strings, so a swapped pair still
     * compiles.
     */
    public NoticeFile(String fileTitle, String fileName, String updatedAt, String createdAt) {
        this.fileTitle = fileTitle;
        this.fileName = fileName;
        this.createdAt = createdAt;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
