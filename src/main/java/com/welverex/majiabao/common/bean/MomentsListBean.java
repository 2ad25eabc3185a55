/*
 * Holds the moments list reply as strings, counts and flags included, with a nested ListBean for
 * each moment and a CommentBean for each comment. Both nested types are Parcelable: writeToParcel
 * writes the fields in one fixed order, the Parcel constructor reads them back in that order, and
 * CREATOR rebuilds them after the trip. The setters on ListBean let a screen change like, count,
 * comment and follow state after an action.
 */
package com.welverex.majiabao.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of moments as api/Third.Moments/listMoments answers it.
 */
public class MomentsListBean {
    /**
     * getList returns this list itself, not a copy, so changes made by callers reach this bean.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One moment. Parcelable, as it travels to the detail screen in an Intent.
     */
    public static class ListBean implements Parcelable {
        private String id;
        private String uid;
        private String avatar;
        private String nickname;
        private String sex;
        private String age;
        private String content;
        private String create_at;
        private String cate_id;
        /** "0" when the signed-in user has not liked it. */
        private String is_love;
        /**
         * A String, matching CountBean.getLove_count, so a like's answer can go straight into
         * setLove_count.
         */
        private String love_count;
        private String comment_num;
        private String is_attention;
        private String video_url;
        /** The paging cursor: the next page starts after this row. */
        private String _request_id;
        private List<String> imgs;
        private List<CommentBean> comment;

        /**
         * Leaves every field null until set; Parcelable rebuilding uses the Parcel constructor
         * instead.
         */
        public ListBean() {
        }

        /**
         * Reads must follow writeToParcel exactly: fifteen strings, then the string list, then the
         * comment list. Swapping two reads would put values in the wrong fields with no error,
         * because all of them are strings.
         */
        protected ListBean(Parcel in) {
            id = in.readString();
            uid = in.readString();
            avatar = in.readString();
            nickname = in.readString();
            sex = in.readString();
            age = in.readString();
            content = in.readString();
            create_at = in.readString();
            cate_id = in.readString();
            is_love = in.readString();
            love_count = in.readString();
            comment_num = in.readString();
            is_attention = in.readString();
            video_url = in.readString();
            _request_id = in.readString();
            // Pairs with writeStringList; a list written as null comes back as null rather than
            // empty.
            imgs = in.createStringArrayList();
            // Rebuilds each comment with CommentBean.CREATOR, pairing with writeTypedList below.
            comment = in.createTypedArrayList(CommentBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(uid);
            dest.writeString(avatar);
            dest.writeString(nickname);
            dest.writeString(sex);
            dest.writeString(age);
            dest.writeString(content);
            dest.writeString(create_at);
            dest.writeString(cate_id);
            dest.writeString(is_love);
            dest.writeString(love_count);
            dest.writeString(comment_num);
            dest.writeString(is_attention);
            dest.writeString(video_url);
            dest.writeString(_request_id);
            dest.writeStringList(imgs);
            // Writes the count and then each comment through its own writeToParcel, so two
            // comments come back as a two-item list and null stays null.
            dest.writeTypedList(comment);
        }

        @Override
        public int describeContents() {
            // 0 because the parcel carries no file descriptors.
            return 0;
        }

        /**
         * Must be a public static final field named CREATOR, which Android looks up to rebuild a
         * ListBean from an Intent.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                // Gives an array of nulls of the asked size for the parcel code to fill.
                return new ListBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_at() {
            return create_at;
        }

        public String getCate_id() {
            return cate_id;
        }

        public String getIs_love() {
            return is_love;
        }

        /**
         * Changes only this instance. A bean rebuilt from an Intent is a separate object, so a
         * change made on the detail screen does not reach the list's bean.
         */
        public void setIs_love(String is_love) {
            this.is_love = is_love;
        }

        public String getLove_count() {
            return love_count;
        }

        public void setLove_count(String love_count) {
            this.love_count = love_count;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getIs_attention() {
            return is_attention;
        }

        public void setIs_attention(String is_attention) {
            this.is_attention = is_attention;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String get_request_id() {
            return _request_id;
        }

        public List<String> getImgs() {
            return imgs;
        }

        /**
         * Returns the held list, not a copy; null when none was set or unparceled.
         */
        public List<CommentBean> getComment() {
            return comment;
        }

        /**
         * A comment on a moment; also the answer of api/Third.Moments/addComment.
         */
        public static class CommentBean implements Parcelable {
            private String id;
            private String uid;
            private String avatar;
            private String nickname;
            private String sex;
            private String age;
            private String content;
            private String create_at;

            public CommentBean() {
            }

            /**
             * Reads eight strings in the same order that CommentBean's writeToParcel writes them.
             */
            protected CommentBean(Parcel in) {
                id = in.readString();
                uid = in.readString();
                avatar = in.readString();
                nickname = in.readString();
                sex = in.readString();
                age = in.readString();
                content = in.readString();
                create_at = in.readString();
            }

            /**
             * uid is written and read back, though no getter here exposes it.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(uid);
                dest.writeString(avatar);
                dest.writeString(nickname);
                dest.writeString(sex);
                dest.writeString(age);
                dest.writeString(content);
                dest.writeString(create_at);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Used by ListBean's createTypedArrayList to rebuild each comment.
             */
            public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
                @Override
                public CommentBean createFromParcel(Parcel in) {
                    return new CommentBean(in);
                }

                @Override
                public CommentBean[] newArray(int size) {
                    return new CommentBean[size];
                }
            };

            public String getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getSex() {
                return sex;
            }

            public String getAge() {
                return age;
            }

            public String getContent() {
                return content;
            }

            public String getCreate_at() {
                return create_at;
            }
        }
    }
}
