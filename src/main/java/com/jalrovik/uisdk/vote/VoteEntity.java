package com.jalrovik.uisdk.vote;

/**
 * A vote, questionnaire or sign-in that the meeting has started and that ConfAnswerView shows as
 * a web page.
 */
public class VoteEntity {
    /**
     * Every field is final, so an entity never changes after it is built; new data means a new
     * instance.
     */
    private final int voteType;
    private final String webViewUrl;
    private final String title;
    private final String processType;

    public VoteEntity(int voteType, String webViewUrl, String title, String processType) {
        this.voteType = voteType;
        this.webViewUrl = webViewUrl;
        this.title = title;
        this.processType = processType;
    }

    public int getVoteType() {
        return voteType;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getProcessType() {
        return processType;
    }
}
