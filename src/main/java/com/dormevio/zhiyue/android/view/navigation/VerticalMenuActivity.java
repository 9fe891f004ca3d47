/*
 * Menu screen laid out from nav_vertical_grid, with a GridView of the model's app clips, a header,
 * a footer and a title taken from application.getAppChName(). initViewController builds the three
 * controllers, registering the footer and header for user info and the grid controller as a
 * changer. createContext bundles what the grid controller needs to inflate, size and decorate its
 * items: layouts, image ids, sizes, the image fetcher, the menu actions and the model with its
 * counts manager.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.controller.VerticalMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.VerticalMenuHeaderController;
import com.dormevio.zhiyue.android.view.navigation.controller.VerticalMenuPaperController;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.GridCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.VerticalImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

public class VerticalMenuActivity extends AbstractMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        onAbstractCreate(savedInstanceState, R.layout.nav_vertical_grid);
	}

    @Override
    protected void setBackGround() {}

	@Override
	protected void initViewController() {
        GridView mainGridView = (GridView) findViewById(R.id.nav_grid_pager);
        // The grid controller receives the clip list as it stands when this method runs.
        VerticalMenuPaperController menuPaperController = new VerticalMenuPaperController(createContext(),
                application.getZhiyueModel().getAppClips(), mainGridView);

        ViewGroup footerView = (ViewGroup) findViewById(R.id.footer);
        VerticalMenuFooterViewController menuFooterViewController = new VerticalMenuFooterViewController(footerView,
                application, menuAction, scopedImageFetcher);

        ViewGroup headerView = (ViewGroup) findViewById(R.id.header);
        VerticalMenuHeaderController headerController = new VerticalMenuHeaderController(headerView, application, menuAction);

        TextView titleView = (TextView) findViewById(R.id.nav_vertical_title);
        titleView.setText(application.getAppChName());

        addUserInfo(menuFooterViewController);
        addUserInfo(headerController);
        // Only the grid controller is registered as a changer; the header and footer receive user
        // info.
        addChanger(menuPaperController);
	}

    private MenuAdapterContext createContext() {
        MenuAdapterContext context = new MenuAdapterContext();
        context.setContext(this);
        context.setMenuAction(menuAction);
        context.setImageFetcher(scopedImageFetcher);
        context.setInflater(this.getLayoutInflater());
        // Two item layouts are passed as one ItemResIds pair, nav_vertical_grid_item and
        // nav_vertical_grid_item_sp.
        context.setResIds(new ItemResIds(R.layout.nav_vertical_grid_item, R.layout.nav_vertical_grid_item_sp));
        context.setImgResIds(VerticalImgGetter.get());
        // No background resource ids are given for the items.
        context.setBgResIds(null);
        // Item size is calculated with the cue_out_offset dimension in pixels, and image size is
        // calculated without it.
        context.setItemSize(GridCalculater.calculate(this, application.getResources().getDimensionPixelSize(R.dimen.cue_out_offset)));
        context.setImgSize(GridCalculater.calculate(this));
        context.setForceDefaultIm(true);
        // The grid controller gets the same AppCountsManager and model that the rest of the
        // application reads from.
        context.setAppCountsManager(application.getZhiyueModel().getAppCountsManager());
        context.setZhiyueModel(application.getZhiyueModel());
        return context;
    }
}
