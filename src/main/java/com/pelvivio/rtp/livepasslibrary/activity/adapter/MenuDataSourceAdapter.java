package com.pelvivio.rtp.livepasslibrary.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.model.Menu;
import com.pelvivio.rtp.livepasslibrary.model.MenuHeader;
import com.pelvivio.rtp.livepasslibrary.model.MenuItem;
import com.pelvivio.rtp.livepasslibrary.model.MenuType;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;
import com.dalnetix.pelmeno.android.settings.ColorTheme;
import com.dalnetix.pelmeno.user.User;

import java.util.Observable;
import java.util.Observer;

/**
 * Adapter for the side menu: item rows get their theme, icon, title and badge here, and header
 * rows show their text. It observes NotificationController so the inbox badge can refresh when the
 * unread count changes.
 */
public class MenuDataSourceAdapter extends ArrayAdapter<Menu> implements Observer, PelmeNoCache.DownloadFaceTaskDelegate
{
  private static final String TAG = "MenuDataSourceAdapter";
  private static final double FONT_EXPAND_SCALE = 1.3D;
  private ImageView myAccountImageView;
  private PelmeNoCache.DownloadFaceTask faceTask = null;

  Activity mContext;
  private Menu[] mMenuItemArray;

  public MenuDataSourceAdapter(Activity context, Menu[] menuItemArray)
  {
    super(context, R.layout.cell_menu, menuItemArray);
    mContext = context;
    mMenuItemArray = menuItemArray;

    // Registering here lets update() redraw the list when the unread count changes. Nothing in
    // this class removes the registration.
    NotificationController.getInstance().addObserver(this);
  }

  static class ViewHolder
  {
    public ImageView iconView;
    public TextView titleView;
    public TextView badgeView;
    public int defaultIconId;
    public String liveBarId;
  }

  /**
   * Item rows are inflated fresh every time and the holder is never stored as a tag, so
   * convertView is only ever reused for header rows.
   */
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Menu rowItem = mMenuItemArray[position];
    View rowView = null;
    if (rowItem.getMenuType() == MenuType.MenuItem.getValue())
    {
      ColorTheme navCellCTheme = null;
      if ((PelmeNoCache.sharedCache().getAppSettings() != null) && 
        (PelmeNoCache.sharedCache().getAppSettings().getColorTheme() != null)) {
        // The theme is looked up only when both the settings and their color theme exist; without
        // it the row keeps the layout's own colors and sizes.
        navCellCTheme = PelmeNoCache.sharedCache().getAppSettings().getColorTheme().getUniqueThemeByClassName("NavigationViewController");
      }

      MenuItem menuItem = (MenuItem)rowItem;

      LayoutInflater inflater = mContext.getLayoutInflater();

      rowView = inflater.inflate(R.layout.cell_menu, null);

      final MenuDataSourceAdapter.ViewHolder viewHolder = new MenuDataSourceAdapter.ViewHolder();
      viewHolder.iconView = ((ImageView)rowView.findViewById(R.id.view_icon));
      viewHolder.titleView = ((TextView)rowView.findViewById(R.id.view_title));
      viewHolder.badgeView = ((TextView)rowView.findViewById(R.id.unread_message_count));
      viewHolder.defaultIconId = menuItem.getIconResId();

      if (menuItem.getBarSettings() != null)
        viewHolder.liveBarId = menuItem.getBarSettings().getLiveBarID();
      else {
        viewHolder.liveBarId = null;
      }

      if (navCellCTheme != null)
      {
        if ((navCellCTheme.getBackgroundColor() != null) && (navCellCTheme.getBackgroundColor().length() > 0))
        {
          // StateListDrawable uses the first entry whose states match, so the selected-color
          // entries must be added before the empty state set, which matches every state.
          StateListDrawable states = new StateListDrawable();
          if ((navCellCTheme.getTableCellSelectedBackgroundColor() != null) && (navCellCTheme.getTableCellSelectedBackgroundColor().length() > 0))
          {
            states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#" + navCellCTheme.getTableCellSelectedBackgroundColor())));
            states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(Color.parseColor("#" + navCellCTheme.getTableCellSelectedBackgroundColor())));
            states.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.parseColor("#" + navCellCTheme.getTableCellSelectedBackgroundColor())));
          }
          states.addState(new int[0], new ColorDrawable(Color.parseColor("#" + navCellCTheme.getBackgroundColor())));
          rowView.setBackgroundDrawable(states);
        }
        if ((navCellCTheme.getMainTextColor() != null) && (navCellCTheme.getMainTextColor().length() > 0))
          viewHolder.titleView.setTextColor(Color.parseColor("#" + navCellCTheme.getMainTextColor()));
        if (navCellCTheme.getMainTextFontSize() > 0) {
          // The size is treated as SP after it is multiplied by density and the 1.3 factor, then
          // truncated. For example, 14 * 2.0 * 1.3 = 36.4 gives 36.
          viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(navCellCTheme.getMainTextFontSize() * MainApp.getUniqueInstance().getDensity() * FONT_EXPAND_SCALE));
        }
      }

      viewHolder.iconView.setVisibility(View.VISIBLE);

      User user = PelmeNoCache.sharedCache().getCurrentUser();

      // Icon choice, in priority order: the user face for the account row, then a remote icon URL,
      // then the bundled resource id. Failing all of these, the icon stays invisible so the title
      // keeps its position.
      if ((menuItem.getBarSettings() != null) && (menuItem.getBarSettings().getClassName().equals("UserAccountGenericViewController")))
      {
        Log.d("MenuDataSourceAdapter", "RTPMOB-615 MenuItem, className=" + menuItem.getBarSettings().getClassName());
        ImageView iv = viewHolder.iconView;
        // Only the most recently built account row is kept, because updateUserFace() writes the
        // downloaded face into this view.
        myAccountImageView = iv;
        iv.setImageResource(R.drawable.icon_user_account);

        if ((user == null) || (user.isGuest()))
        {
          iv.setImageResource(R.drawable.icon_user_account);
        } else {
          // Only one face download is kept per adapter. The previous one is cancelled so an older
          // result cannot replace a newer one.
          if (faceTask != null)
          {
            faceTask.cancel(true);
            faceTask = null;
          }
          Log.d("MenuDataSourceAdapter", "RTPMOB-615 MenuItem, check in user tile faceUrl: " + user.getUserFaceUrl());
          if (user.getUserFaceUrl() != null)
          {
            faceTask = new PelmeNoCache.DownloadFaceTask(user, MainApp.getContext(), this);
            faceTask.execute(new String[] { user.getUserFaceUrl() });

            // The locally stored face is shown right away while the download runs.
            // updateUserFace() replaces it when the task reports back.
            Drawable drawable = user.getUserFace(MainApp.getContext());
            if (drawable != null)
            {
              Log.d("MenuDataSourceAdapter", "RTPMOB-615 MenuItem, face is not null, set the face isVisible: " + drawable.isVisible());
              iv.setImageDrawable(drawable);
            }
          }
          else
          {
            Log.d("MenuDataSourceAdapter", "RTPMOB-615 MenuItem, set the guest face");
            iv.setImageResource(R.drawable.icon_user_account);
          }
        }
      }
      else if ((menuItem.getMenuIconUrl() != null) && (menuItem.getMenuIconUrl().startsWith("http")))
      {
        Log.d("PelmeNoMenu", "Menu show icon url " + menuItem.getMenuIconUrl());
        final ImageView iv = viewHolder.iconView;
        final int menuIconId = viewHolder.defaultIconId;
        // On failure, this listener falls back to the row's bundled icon. On success, it sets the
        // bitmap directly on the captured view.
        ImageLoader.getInstance().loadImage(menuItem.getMenuIconUrl(), MainApp.imgOptions, new ImageLoadingListener()
        {
          public void onLoadingStarted(String imageUri, View view)
          {
          }
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            iv.setImageResource(menuIconId);
          }
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            iv.setImageBitmap(loadedImage);
          }
          public void onLoadingCancelled(String imageUri, View view)
          {
          }
        });
      }
      else if (menuItem.getIconResId() > 0)
      {
        Log.d("PelmeNoMenu", "Menu show default icon : " + menuItem.getTitle());
        viewHolder.iconView.setImageResource(menuItem.getIconResId());
      }
      else
      {
        // INVISIBLE rather than GONE keeps the icon's space, so rows without an icon stay aligned.
        viewHolder.iconView.setVisibility(View.INVISIBLE);
        Log.d("PelmeNoMenu", "Menu show nothing show");
      }

      // A null or empty title removes the title view from layout entirely.
      if ((menuItem.getTitle() == null) || (menuItem.getTitle().equals("")))
      {
        viewHolder.titleView.setVisibility(View.GONE);
      }
      else
      {
        viewHolder.titleView.setVisibility(View.VISIBLE);
        viewHolder.titleView.setText(menuItem.getTitle());
      }

      if (menuItem.getBadgeValue() > 0)
      {
        viewHolder.badgeView.setVisibility(View.VISIBLE);
        viewHolder.badgeView.setText("" + menuItem.getBadgeValue());
        viewHolder.badgeView.setVisibility(View.GONE);
      }
      else
      {
        viewHolder.badgeView.setVisibility(View.GONE);
      }

      // For the inbox row, the notification unread count decides whether the badge is shown and
      // what it says, regardless of the menu item's own badge value.
      if ((viewHolder.liveBarId != null) && (viewHolder.liveBarId.equals("Ralnevan_Inbox")))
      {
        int count = NotificationController.getInstance().getTotalUnreadNoti();

        if (count > 0)
        {
          viewHolder.badgeView.setVisibility(View.VISIBLE);
          viewHolder.badgeView.setText(count + "");
        }
        else
        {
          viewHolder.badgeView.setVisibility(View.GONE);
        }
      }

    }
    else
    {
      MenuHeader headerItem = (MenuHeader)rowItem;

      // A recycled view is reused for a header only when it has no tag; otherwise the header
      // layout is inflated.
      if ((convertView == null) || (convertView.getTag() != null))
      {
        LayoutInflater inflater = mContext.getLayoutInflater();

        rowView = inflater.inflate(R.layout.cell_header_menu, null);
      }
      else {
        rowView = convertView;
      }
      TextView headerTextView = (TextView)rowView.findViewById(R.id.separator);
      headerTextView.setText(headerItem.getHeader());
    }
    return rowView;
  }

  public void update(Observable observable, Object data)
  {
    // Only the unread-count message triggers a redraw. notifyDataSetChanged must run on the UI
    // thread, and the observer callback may arrive on another thread.
    if ((data.equals("RALNEVAN_COUNT_UPDATED")) && (mContext != null))
    {
      Runnable runnable = new Runnable()
      {
        public void run() {
          MenuDataSourceAdapter.this.notifyDataSetChanged();
        }
      };
      mContext.runOnUiThread(runnable);
    }
  }

  /**
   * This is the callback from DownloadFaceTask. A null drawable means no face could be obtained,
   * so the generic account icon is restored.
   */
  public void updateUserFace(Drawable drawable)
  {
    if (myAccountImageView != null)
    {
      if (drawable != null)
      {
        Log.d("MenuDataSourceAdapter", "RTPMOB-615 MenuItem, download user face ok");
        myAccountImageView.setImageDrawable(drawable);
      }
      else
      {
        Log.d("MenuDataSourceAdapter", "RTPMOB-615 MenuItem, download user face fail, no account photo");
        myAccountImageView.setImageResource(R.drawable.icon_user_account);
      }
    }
  }
}
