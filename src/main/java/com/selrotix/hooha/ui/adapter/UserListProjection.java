/*
 * Builds the ten columns of a user list query for a table alias chosen by the caller.
 */
package com.selrotix.hooha.ui.adapter;

public class UserListProjection {

    /**
     * Only _id and min_id take the alias, e.g. alias "p" gives "p._id". The other names must be
     * unambiguous in the query's joined tables.
     */
    public static String[] getProjection(String alias) {

        // Readers index by this order: 1 id, 2 username, 3 name, 4 description, 5 avatar, 6
        // follows you, 7 you follow, 8 you muted, 9 min_id.
        return new String[] {
                alias + "._id",
                "id",
                "user.username",
                "name",
                "description_txt",
                "avatar_image",
                "follows_you",
                "you_follow",
                "you_muted",
                alias + ".min_id"
            };
    }
}
