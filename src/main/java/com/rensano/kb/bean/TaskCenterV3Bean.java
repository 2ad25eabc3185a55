package com.rensano.kb.bean;

import java.util.List;

/**
 * One list of the task centre (api/user.info/taskcenterV3, by cate) and the user's level.
 */
public class TaskCenterV3Bean {
    private List<ListBean> list;
    private LeveInfoBean leveInfo;

    public List<ListBean> getList() {
        return list;
    }

    public LeveInfoBean getLeveInfo() {
        return leveInfo;
    }

    /** A task: its type names what its go button does; status "0" is to do, "1" done. */
    public static class ListBean {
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

        /** The experience the task gives. */
        public String getReward() {
            return reward;
        }

        public String getStatus() {
            return status;
        }
    }

    /** The level the user's experience reaches and how far it is to the next one. */
    public static class LeveInfoBean {
        private String schedule;
        private String currentLevel;
        private String currentLevelImg;
        private String nextLevelText;
        private String nextLevelImg;
        private String income;

        /** The way from the current to the next level in percent, e.g. "37.5". */
        public String getSchedule() {
            return schedule;
        }

        public String getCurrentLevel() {
            return currentLevel;
        }

        public String getCurrentLevelImg() {
            return currentLevelImg;
        }

        public String getNextLevelText() {
            return nextLevelText;
        }

        public String getNextLevelImg() {
            return nextLevelImg;
        }

        /** The experience gathered, as shown under the progress. */
        public String getIncome() {
            return income;
        }
    }
}
