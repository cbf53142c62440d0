package com.zentetix.framework;

import java.util.ArrayList;

/**
 * The comments of a content item as the comments service sends them (getcomments.php, or the
 * "comments" field of a detail), read with Gson: the total count and the newest comments first.
 */
public class UserCommentWrapper {

    private int count;
    private ArrayList<Comment> comments = new ArrayList<Comment>();

    public int getCount() {
        return count;
    }

    public ArrayList<Comment> getComments() {
        return comments != null ? comments : new ArrayList<Comment>();
    }

    public static class Comment {
        private String uniqueid;
        private String user_name;
        private String text;
        private String date;

        public String getUniqueid() {
            return uniqueid;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getText() {
            return text;
        }

        public String getDate() {
            return date;
        }
    }
}
