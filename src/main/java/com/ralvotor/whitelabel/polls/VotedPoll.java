/*
 * An unchanging pair of ids recorded for one vote; PollPageFragment matches polls against
 * getPollId without regard to case.
 */
package com.ralvotor.whitelabel.polls;

/**
 * A vote saved on this device: the poll and the option chosen in it.
 */
public class VotedPoll {

    private String pollId;
    private String optionId;

    public VotedPoll(String pollId, String optionId) {
        this.pollId = pollId;
        this.optionId = optionId;
    }

    public String getPollId() {
        return pollId;
    }

    /** The option id as the poll page reported it (the id and its separator). */
    public String getOptionId() {
        return optionId;
    }
}
