package com.rensano.kb.bean;

/**
 * A task of api/User.Info/taskV4: its type names what its go button does; status "0" is to do,
 * "1" done with the reward waiting, "2" rewarded.
 */
public class TaskV4Bean {
    private String type;
    private String title;
    private String desc;
    private String reward;
    private String status;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    /** The points the task gives. */
    public String getReward() {
        return reward;
    }

    public String getStatus() {
        return status;
    }
}
