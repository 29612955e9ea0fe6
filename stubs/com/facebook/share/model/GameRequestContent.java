/** Stand-in (stubs/) for the Facebook SDK's GameRequestContent: what a game request screen is shown with. */
package com.facebook.share.model;

/**
 * Only message, action type, object id and title are kept; the SDK's builder also takes
 * recipients, data, filters and suggestions.
 */
public final class GameRequestContent {

    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    private final String message;
    private final ActionType actionType;
    private final String objectId;
    private final String title;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
        this.title = builder.title;
    }

    public String getMessage() {
        return message;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public static final class Builder {

        private String message;
        private ActionType actionType;
        private String objectId;
        private String title;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
