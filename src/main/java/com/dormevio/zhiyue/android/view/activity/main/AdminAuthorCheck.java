/*
 * Returns true only when the model has a current user and that user reports being an admin; a null
 * user returns false.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;

/**
 * 发布文章的权限检查：只有已登录的管理员可以发布
 */
public class AdminAuthorCheck {

    public static boolean isValid(ZhiyueModel zhiyueModel) {
        User user = zhiyueModel.getUser();
        return user != null && user.isAdmin();
    }
}
