/*
 * Shows a pull-to-refresh list of activity items, filtered by a sort option (newest, top or
 * subscribed) and a content type. Two reusable server requests feed it: the activity request,
 * whose sort and type strings are rebuilt from the current codes before each run, and the
 * subscription request, whose cached response is turned into items locally by content type. Each
 * response is stored in a field, and the matching show method is called; a null cache makes that
 * method start a fetch instead. onCreate builds the views, listeners and requests, then
 * configureAccordingUser loads data and shows the sign-in or logout button. The filter menu and
 * the close button of the filter bar change the codes, update the header and reload. onDestroy
 * cancels requests by listener.
 */
package com.ixvetec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adwhirl.AdWhirlTargeting;
import com.markupartist.android.widget.PullToRefreshListView;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.build_2333.R;
import com.ixvetec.cache.ImageViewDownloadImageListener;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.ActivityMenuBuilder;
import com.ixvetec.model.beans.ActivityItem;
import com.ixvetec.model.beans.ActivityResponse;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.model.beans.ViewSubscriptionResponse;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.apimethods.ActivityServerRequest;
import com.ixvetec.server.requests.apimethods.ViewSubscriptionServerRequest;
import com.ixvetec.util.CustomUiUtils;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.ActivityListAdapter;

import java.util.List;

public class ActivityStream extends BaseListActivity implements
        View.OnClickListener, PullToRefreshListView.OnRefreshListener {

    @SuppressWarnings("unused")
    private static final String TAG = ActivityStream.class.getSimpleName();

    /**
     * Content-type codes, shared with ActivityMenuBuilder. createServerRequestParams maps them to
     * server type strings, updateFilterHeader maps them to labels, and the subscription response
     * takes them to filter its items.
     */
    public static final int ALL_TYPE_OPTION_ITEM = 0;
    public static final int FORUMS_TYPE_OPTION_ITEM = 1;
    public static final int ARTICLES_TYPE_OPTION_ITEM = 2;
    public static final int BLOGS_TYPE_OPTION_ITEM = 3;
    public static final int PHOTOS_TYPE_OPTION_ITEM = 4;

    /**
     * Sort codes. SUBSCRIBED switches the data source from the activity request to the
     * subscription request.
     */
    public static final int NEWEST_OPTION_ITEM = 0;
    public static final int TOP_OPTION_ITEM = 1;
    public static final int SUBSCRIBED_OPTION_ITEM = 2;

    /**
     * Set back to NEWEST by configureAccordingUser when no user is logged in, because the
     * subscribed view needs one.
     */
    private int filterOptionsCode = NEWEST_OPTION_ITEM;

    private int contentTypeOptionsCode = ALL_TYPE_OPTION_ITEM;

    private Button signinButton;

    private Button logoutButton;

    private Button filterButton;

    private TextView activeFilterText;

    /**
     * Hidden for the default NEWEST plus ALL combination; otherwise it shows the active filter
     * label.
     */
    private View filterBar;

    private PullToRefreshListView listView;

    private ActivityListAdapter listAdapter;

    /**
     * Null means the activity data is not loaded yet, so showNewTopContent fetches it instead of
     * showing it.
     */
    private ActivityResponse newTopResponse;

    private IServerRequest.ServerRequestListener<ActivityResponse> newTopRequestlistener;

    /**
     * One request object reused for every fetch; its params are replaced before each run, and
     * onRefresh reruns it with the last params set.
     */
    private ActivityServerRequest newTopServerRequest;

    private IServerRequest.ServerRequestListener<ViewSubscriptionResponse> viewSubscriptionRequestlistener;

    /**
     * Cleared by refreshData so the subscribed view is fetched again the next time it is shown,
     * not served from an old response.
     */
    private ViewSubscriptionResponse viewSubscriptionResponse;

    private ViewSubscriptionServerRequest viewSubscriptionServerRequest;

    private IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>> memberRequestlistener;

    private IAuthenticator.AuthenticatorListener logoutAuthenticatorListener;

    /**
     * Avatar loader with default and loading drawables whose final step rounds the bitmap's
     * corners before showing it.
     */
    private ImageViewDownloadImageListener avatarDownloadImageListener = new ImageViewDownloadImageListener(
            R.drawable.default_avatar,
            R.drawable.loading) {

        @Override
        protected void safeSetImageBitmap(String imageURL, ImageView imageView, Bitmap bitmap) {
            // The tag holds the URL the view currently wants; if the row was reused for another
            // item before this download finished, the tag differs and the bitmap is dropped.
            Object vTag = imageView.getTag(R.id.image_view_download_image);
            // The == test covers the same instance and both being null; otherwise a String tag is
            // compared by equals.
            if (imageURL == vTag || (vTag instanceof String && ((String) vTag).equals(imageURL))) {
                // Radius of 4 pixels. A null source gives a null result, and the view is then left
                // as it was.
                Bitmap rounded = getRoundedCornerBitmap(bitmap, 4);
                if (rounded != null)
                    imageView.setImageBitmap(rounded);
            }
        }

        // Draws an opaque rounded rectangle into a new ARGB_8888 bitmap of the same size, then
        // draws the source over it with SRC_IN. Only pixels inside the rounded shape are kept, and
        // the corners stay transparent. Returns null for a null input.
        private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
            Bitmap output = null;

            if (bitmap != null) {
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                        .getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
                        .getHeight());
                RectF rectF = new RectF(rect);
                float roundPx = pixels;

                paint.setAntiAlias(true);
                // Clears the canvas to fully transparent so the area outside the rounded shape has
                // zero alpha.
                canvas.drawARGB(0, 0, 0, 0);
                // Only the alpha of this colour matters. It is opaque, so SRC_IN keeps the source
                // at full alpha inside the shape.
                paint.setColor(0xFF424242);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                // SRC_IN keeps source pixels only where the destination, the rounded mask, is not
                // transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // Source and destination rectangles are the same, so the image is copied without
                // scaling.
                canvas.drawBitmap(bitmap, rect, rect, paint);
            }

            return output;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);
        // get the views and set listeners
        signinButton = (Button) findViewById(R.id.signin_button);
        signinButton.setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        filterButton = (Button) findViewById(R.id.filter_button);
        filterButton.setOnClickListener(this);
        activeFilterText = (TextView) findViewById(R.id.filter_bar_text);
        filterBar = findViewById(R.id.filter_bar);

        logoutAuthenticatorListener = createLogoutAuthenticatorListener();
        TextView title = (TextView) findViewById(R.id.title_text);

        // configure the list + adapter
        listAdapter = new ActivityListAdapter(this,
                avatarDownloadImageListener);
        addFooterWhirlAds();
        listView = (PullToRefreshListView) getListView();
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(this);

        // set request listener
        newTopRequestlistener = createGetNewTopServerRequestListener();
        // Built with the strings that match the default NEWEST and ALL codes; refreshData replaces
        // these params before the first run anyway.
        newTopServerRequest = ServicesManager.getServerRequestBuilder()
                .buildGetNewTopActivityServerRequest("recent",
                        "all", newTopRequestlistener);

        // Created here but run only when the subscribed view is shown or refreshed.
        viewSubscriptionRequestlistener = createViewSubscriptionRequestListener();
        viewSubscriptionServerRequest = ServicesManager.getServerRequestBuilder()
                .buildViewSubscriptionServerRequest(viewSubscriptionRequestlistener);
        
        // set fonts
        CustomUiUtils.setHelveticaNeueFont(signinButton);
        CustomUiUtils.setHelveticaNeueFont(logoutButton);
        CustomUiUtils.setHelveticaNeueFont(filterButton);
        CustomUiUtils.setFont(activeFilterText, "HelveticaNeue.ttf", Typeface.BOLD);
        CustomUiUtils.setFont(title, "HelveticaNeue.ttf", Typeface.BOLD);

        // Must run after the adapter, list view and both requests exist, because it calls
        // refreshData, which uses them.
        configureAccordingUser();
        if (ServicesManager.isADSEnabled())
            AdWhirlTargeting.setTestMode(false);
    }

    /**
     * Renews the token first, then shows the refresh header and clears the activity cache. It runs
     * the activity request with params built from the current codes. The subscription cache is
     * also cleared so that view is fetched fresh later.
     */
    private void refreshData() {
        renewAccessToken();

        listView.prepareForRefresh();
        newTopResponse = null;
        newTopServerRequest.setServerRequestParams(createServerRequestParams(filterOptionsCode,
                contentTypeOptionsCode));
        newTopServerRequest.asyncExecute();
        viewSubscriptionResponse = null;
    }

    /**
     * Caches the response, shows it and closes the pull-to-refresh header. A null response makes
     * showNewTopContent start another fetch.
     */
    protected void onDataChanged(ActivityResponse response) {
        this.newTopResponse = response;
        showNewTopContent();
        listView.onRefreshComplete();
    }

    /**
     * Same flow as the activity overload, for the subscription response.
     */
    protected void onDataChanged(ViewSubscriptionResponse response) {
        this.viewSubscriptionResponse = response;
        showViewSubscriptionContent();
        listView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called before each fetch (refreshData and onRefresh), so the renewal happens before the
     * request goes out.
     */
    private void renewAccessToken() {
        IAuthenticator authenticator = ServicesManager.getAuthenticator();
        authenticator.renewAccessTokenSync();
    }

    /**
     * The search key opens the global search options and consumes the event; every other key goes
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            doSearch();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    protected void doSearch() {
        NavigationActivityHelper.startActivity(this, GlobalSearchOptionsActivity.class);
    }

    /**
     * Dialog ids are string resource ids. Only the logout confirmation is built here; every other
     * id goes to DialogHelper.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case R.string.home_confirm_logout_dialog: {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                // The dialog id doubles as the message resource.
                alert.setMessage(id);
                alert.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        IAuthenticator authenticator = ServicesManager.getAuthenticator();
                        // check if the user is still logged
                        if (authenticator.isUserLogged()) {
                            // The progress dialog is shown only when a logout actually starts;
                            // each callback of logoutAuthenticatorListener hides it.
                            showModalProgressDialog();
                            authenticator.logout(logoutAuthenticatorListener);
                        }
                    }
                });

                alert.setNegativeButton(R.string.dialog_no,
                        new DialogInterface.OnClickListener() {
                            // Empty handler: the dialog only closes.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                dialog = alert.create();
                break;
            }
            default:
                dialog = DialogHelper.onCreateDialog(this, id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tied to each listener before the activity is destroyed, so their
        // callbacks do not reach its views.
        if (newTopRequestlistener != null)
            ServerRequest.cancelRequestsForListener(newTopRequestlistener);

        if (viewSubscriptionRequestlistener != null)
            ServerRequest.cancelRequestsForListener(viewSubscriptionRequestlistener);

        if (memberRequestlistener != null)
            ServerRequest.cancelRequestsForListener(memberRequestlistener);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == signinButton) {
            goToLogin();
        } else if (v == logoutButton) {
            onLogoutClick();
        } else if (v == filterButton) {
            // The menu gets the current codes so it can mark the active choice. On selection the
            // codes are stored first, then the header and the list are updated from them.
            ActivityMenuBuilder.showMenuDialog(this, filterOptionsCode,
                    contentTypeOptionsCode, new ActivityMenuBuilder.MenuOnClickListener() {

                        @Override
                        public void onSelect(int filterOptionCode, int contentTypeOptionCode) {
                            filterOptionsCode = filterOptionCode;
                            contentTypeOptionsCode = contentTypeOptionCode;
                            updateFilterHeader();
                            onChangeSelections();
                        }
                    });
        }
    }

    private void goToLogin() {
        NavigationActivityHelper.startActivityWithClearTop(this, Login.class);
    }

    private void onLogoutClick() {
        showDialog(R.string.home_confirm_logout_dialog);        
    }

    /**
     * Runs at creation and after a successful logout. It empties the list, leaves the subscribed
     * view when logged out, reloads the data and then switches the sign-in and logout buttons.
     */
    private void configureAccordingUser() {
        IAuthenticator authenticator = ServicesManager.getAuthenticator();
        listAdapter.onDataChanged(null);
        boolean isUserLogged = authenticator.isUserLogged();
        if (!isUserLogged && filterOptionsCode == SUBSCRIBED_OPTION_ITEM)
            filterOptionsCode = NEWEST_OPTION_ITEM;
        refreshData();
        
        showUserPanel(authenticator);        
    }

    private void showUserPanel(IAuthenticator authenticator) {
        if (authenticator.isUserLogged()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the title bar
            // does not shift.
            signinButton.setVisibility(View.INVISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.INVISIBLE);
            signinButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every outcome hides the modal progress shown by the logout dialog. Only success reconfigures
     * the screen for the logged-out state, and errors show a dialog.
     */
    private IAuthenticator.AuthenticatorListener createLogoutAuthenticatorListener() {
        return new IAuthenticator.AuthenticatorListener() {

            public void onSuccess() {
                hideModalProgressDialog();
                configureAccordingUser();
            }

            public void onError(AppError error) {
                hideModalProgressDialog();
                showDialog(error);
            }

            public void onCanceled() {
                hideModalProgressDialog();
            }
        };
    }

    /**
     * On success, onDataChanged both shows the data and ends the refresh. Error and cancel end the
     * refresh here directly, and an error also shows a dialog.
     */
    private IServerRequest.ServerRequestListener<ActivityResponse> createGetNewTopServerRequestListener() {
        return new IServerRequest.ServerRequestListener<ActivityResponse>() {

            @Override
            public void onServerRequestSuccess(ActivityResponse response) {
                ActivityStream.this.onDataChanged(response);
            }

            @Override
            public void onServerRequestError(AppError error) {
                listView.onRefreshComplete();
                showDialog(error);
            }

            @Override
            public void onServerRequestCanceled() {
                listView.onRefreshComplete();
            }
        };
    }

    /**
     * Same pattern as the activity listener, for the subscription request.
     */
    private IServerRequest.ServerRequestListener<ViewSubscriptionResponse> createViewSubscriptionRequestListener() {
        return new IServerRequest.ServerRequestListener<ViewSubscriptionResponse>() {

            @Override
            public void onServerRequestSuccess(ViewSubscriptionResponse response) {
                ActivityStream.this.onDataChanged(response);
            }

            @Override
            public void onServerRequestError(AppError error) {
                listView.onRefreshComplete();
                showDialog(error);
            }

            @Override
            public void onServerRequestCanceled() {
                listView.onRefreshComplete();
            }
        };
    }

    /**
     * Clears the list first. The subscribed view may reuse its cached response, while every other
     * choice fetches the activity data again.
     */
    private void onChangeSelections() {
        listAdapter.clear();
        if (filterOptionsCode == SUBSCRIBED_OPTION_ITEM)
            showViewSubscriptionContent();
        else
            refreshActivityStream();
    }

    /**
     * With a cached response it updates the header and filters the items locally by content type,
     * with no network call. Without one it shows the refresh header and starts the fetch, and the
     * list gets null in the meantime. When the response arrives, onDataChanged calls this again
     * with the cache set. A non-empty result scrolls to the top.
     */
    private void showViewSubscriptionContent() {
        List<ActivityItem> items = null;
        if (viewSubscriptionResponse != null) {
            updateFilterHeader();
            items = viewSubscriptionResponse
                    .threadbitsToActivityItems(contentTypeOptionsCode);
        } else {
            listView.prepareForRefresh();
            viewSubscriptionServerRequest.asyncExecute();
        }
        listAdapter.onDataChanged(items);
        if (items != null && !items.isEmpty())
            listView.setSelection(0);
    }

    /**
     * Maps the codes to the request strings; for example, TOP plus BLOGS gives sort "popular" and
     * type "blog". A code with no branch here, such as SUBSCRIBED, leaves its string at the
     * initial value.
     */
    private ServerRequestParams createServerRequestParams(int filterOptionCode,
            int typeOptionCode) {

        String sortBy = "";
        String type = "";
        if (filterOptionCode == NEWEST_OPTION_ITEM) {
            sortBy = "recent";
        } else if (filterOptionCode == TOP_OPTION_ITEM) {
            sortBy = "popular";
        }

        switch (typeOptionCode) {
            case ALL_TYPE_OPTION_ITEM: {
                type = "all";
                break;
            }
            case FORUMS_TYPE_OPTION_ITEM: {
                type = "forum";
                break;
            }

            case ARTICLES_TYPE_OPTION_ITEM: {
                type = "cms";
                break;
            }

            case BLOGS_TYPE_OPTION_ITEM: {
                type = "blog";
                break;
            }

            case PHOTOS_TYPE_OPTION_ITEM: {
                type = "photos";
                break;
            }
        }

        return ActivityServerRequest.createServerRequestParams(sortBy, type);
    }

    /**
     * The label is "<sort> - <type>", upper-cased; TOP plus PHOTOS gives the popular label, " - ",
     * then the photos label. Any sort code other than NEWEST or TOP gets the subscribed label.
     */
    private void updateFilterHeader() {
        if (filterOptionsCode == NEWEST_OPTION_ITEM
                && contentTypeOptionsCode == ALL_TYPE_OPTION_ITEM) {
            filterBar.setVisibility(View.GONE);
        }

        else {
            StringBuilder sb = new StringBuilder();
            if (filterOptionsCode == NEWEST_OPTION_ITEM) {
                sb.append(getString(R.string.activity_stream_recent));
            } else if (filterOptionsCode == TOP_OPTION_ITEM) {
                sb.append(getString(R.string.activity_stream_popular));
            } else {
                sb.append(getString(R.string.activity_stream_subscribed));
            }
            sb.append(" - ");

            switch (contentTypeOptionsCode) {
                case ALL_TYPE_OPTION_ITEM: {
                    sb.append(getString(R.string.home_content_type_option_all));
                    break;
                }
                case FORUMS_TYPE_OPTION_ITEM: {
                    sb.append(getString(R.string.home_content_type_option_forums));
                    break;
                }
                case ARTICLES_TYPE_OPTION_ITEM: {
                    sb.append(getString(R.string.home_content_type_option_articles));
                    break;
                }
                case BLOGS_TYPE_OPTION_ITEM: {
                    sb.append(getString(R.string.home_content_type_option_blogs));
                    break;
                }
                case PHOTOS_TYPE_OPTION_ITEM: {
                    sb.append(getString(R.string.home_content_type_option_photos));
                    break;
                }
            }

            filterBar.setVisibility(View.VISIBLE);
            activeFilterText.setText(sb.toString().toUpperCase());
        }
    }

    /**
     * Same flow as showViewSubscriptionContent, except that a missing cache triggers
     * refreshActivityStream.
     */
    private void showNewTopContent() {
        List<ActivityItem> items = null;
        if (newTopResponse != null) {
            updateFilterHeader();
            items = newTopResponse.getActivities();
        } else {
            refreshActivityStream();
        }
        listAdapter.onDataChanged(items);
        if (items != null && !items.isEmpty())
            listView.setSelection(0);
    }

    /**
     * Unlike refreshData, this neither renews the token nor clears either cache.
     */
    private void refreshActivityStream() {
        listView.prepareForRefresh();
        newTopServerRequest.setServerRequestParams(createServerRequestParams(filterOptionsCode,
                contentTypeOptionsCode));
        newTopServerRequest.asyncExecute();
    }

    /**
     * Pull-to-refresh gesture. It renews the token and reruns whichever request matches the
     * current filter; the activity request keeps the params it was last given.
     */
    @Override
    public void onRefresh() {
        renewAccessToken();
        if (filterOptionsCode == SUBSCRIBED_OPTION_ITEM)
            viewSubscriptionServerRequest.asyncExecute();
        else
            newTopServerRequest.asyncExecute();
    }

    /**
     * Resets both codes to the defaults, which hides the filter bar, then reloads the activity
     * data.
     */
    public void onCloseFilterBar(View view) {
        filterOptionsCode = NEWEST_OPTION_ITEM;
        contentTypeOptionsCode = ALL_TYPE_OPTION_ITEM;
        updateFilterHeader();
        onChangeSelections();
    }

    /**
     * Delegates the CharSequence methods to text, so it can be used as a text label while still
     * carrying its option code. Those methods need a non-null text.
     */
    protected static class OptionItem implements CharSequence {

        protected String text;

        protected int code;

        public OptionItem(String text, int code) {
            super();
            this.text = text;
            this.code = code;
        }

        /**
         * Resolves the label from a string resource and then delegates to the other constructor.
         */
        public OptionItem(Context context, int textResourceId, int code) {
            this(context.getString(textResourceId), code);
        }

        @Override
        public char charAt(int index) {
            return text.charAt(index);
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Returns the label, so any code that shows an item through toString displays its text.
         */
        @Override
        public String toString() {
            return text;
        }

    }

}
