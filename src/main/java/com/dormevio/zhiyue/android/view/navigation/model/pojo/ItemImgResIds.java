/*
 * Holds one int image id for each of five built-in menu item kinds. PictureSetter hands the id
 * matching a holder's data type to holder.img.setImageResource, either when show type 0 applies to
 * a built-in kind or when forceDefaultImg replaces a user image. Fields stay 0 until set.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * ItemImgResIds
 * <p>
 * 默认大图标ids
 */
public class ItemImgResIds {

    /**
     * The field order matches the cases in PictureSetter.setSystemDefaultPictrue and
     * isCanSetBySystem, which list the same five types.
     */
    private int userFeed, myLiked, discuss, chatting, postnew;

    public int getUserFeed() {
        return userFeed;
    }

    public void setUserFeed(int userFeed) {
        this.userFeed = userFeed;
    }

    public int getMyLiked() {
        return myLiked;
    }

    public void setMyLiked(int myLiked) {
        this.myLiked = myLiked;
    }

    public int getDiscuss() {
        return discuss;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public int getChatting() {
        return chatting;
    }

    public void setChatting(int chatting) {
        this.chatting = chatting;
    }

    public int getPostnew() {
        return postnew;
    }

    public void setPostnew(int postnew) {
        this.postnew = postnew;
    }
}
