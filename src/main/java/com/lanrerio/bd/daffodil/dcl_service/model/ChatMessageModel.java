package com.lanrerio.bd.daffodil.dcl_service.model;

/**
 * One message of a complaint's chat. The type "sender" marks the user's own messages; agreement is
 * "true" when the message asks the user to agree or disagree.
 */
public class ChatMessageModel {
    /**
     * Every value is kept as the text the server sent. The id is what an agreement answer is
     * posted against.
     */
    private String id;
    private String messageType;
    private String message;
    private String time;
    private String agreement;

    public ChatMessageModel(String id, String messageType, String message, String time, String agreement) {
        this.id = id;
        this.messageType = messageType;
        this.message = message;
        this.time = time;
        this.agreement = agreement;
    }

    public String getId() {
        return id;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getAgreement() {
        return agreement;
    }
}
