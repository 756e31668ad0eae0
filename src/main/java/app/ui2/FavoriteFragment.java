/*
 * Shows the signed-in user's saved content in one list whose rows change with the chosen category,
 * and lets the user search those saves. In normal mode a title-bar menu picks notes, photos,
 * trends, goods or articles, and two tabs switch between notes and albums. loadData posts a paged
 * request, fills the shared items list and rebinds the list to ItemAdapter or AlbumAdapter.
 * Scrolling near the end asks for the next page. Search mode posts a keyword, builds one tab per
 * result group and binds that group's list directly. Login, logout, session and VIP broadcasts
 * trigger reloads or the empty view.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.R;
import com.cysavik.activity.AlbumActivity;
import com.cysavik.activity.DFHomeActicity;
import com.cysavik.activity.GoodsActivity;
import com.cysavik.activity.LookbookItemsActivity;
import com.cysavik.activity.LookbookNoteActivity;
import com.cysavik.activity.StrategyActivity;
import com.cysavik.activity.TrendInfoActivity;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.irozon.sneaker.Sneaker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.databinding.FragmentFavoriteBinding;
import app.listener.OnSelectListener;
import app.text.StyledTextBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.open.TabEntity;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;

/**
 * UI: "收藏" 相关 | 收藏列表等界面功能
 */
public class FavoriteFragment extends Fragment implements OnTabSelectListener, View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, DFBroadcastReceiver.ReceiveCallback {
    /**
     * Rebuilt each time the menu opens, so its titles always leave out the category that is
     * currently showing.
     */
    private MenuAdapter menuAdapter;
    private LocalBroadcastManager broadcastManager;
    private DFBroadcastReceiver receiver;
    /**
     * Last page number that returned at least one row. onScroll asks for page + 1. A page-1 load
     * resets it to 0, and it only advances once a response brings rows.
     */
    private int page = 0;
    /**
     * Set to true as each loadData request goes out. It is cleared when the request fails or a
     * current, non-empty response arrives. While it is true, onScroll does not page and the
     * session-restart broadcast does not reload.
     */
    private boolean loading;
    /**
     * True only when the last page came back full (20 or more rows). It drives both infinite
     * scrolling and which message the footer shows.
     */
    private boolean hasMore = false;
    /**
     * Footer row added once to the list. updateFooter switches it between a loading spinner and an
     * end-of-list message.
     */
    private LinearLayout footerView;
    private ItemAdapter itemAdapter;
    /**
     * Category whose rows are showing. The item adapter's row layout, the click handling and the
     * title text all switch on this value.
     */
    private FavoriteType currentType = FavoriteType.LOOKBOOK;
    /**
     * Category in effect when search was entered. exitSearch restores it as currentType.
     */
    private FavoriteType previousType = FavoriteType.LOOKBOOK;
    /**
     * The order here fixes the indexes that buildMenuTitles hides. Index 0 is notes, 1 photos, 2
     * trends, 3 goods and 4 articles.
     */
    private String tabNames[] = {"笔记", "图片", "趋势", "商品", "文章"};
    /**
     * Last search response, keyed by group name. selectTab reads the chosen group's list from it.
     */
    private Map dataMap;
    private ViewMode viewMode = ViewMode.NORMAL;
    private ArrayList cachedList = new ArrayList();
    /**
     * Single row list that both ItemAdapter and AlbumAdapter read. The tags and ids that onClick
     * and onItemClick use are indexes into it, so it must not change between binding and a click.
     */
    private ArrayList items = new ArrayList();
    /**
     * Page number of the request sent most recently. A response for any other page is dropped as
     * stale. It also tells the callback whether to clear items first.
     */
    private int requestedPage = 1;
    private AlbumAdapter albumAdapter;
    private boolean lookbookFlag = false;

    /**
     * Created in onCreateView. Every view access in this class goes through it.
     */
    private FragmentFavoriteBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework attaches the returned root
        // itself.
        binding = FragmentFavoriteBinding.inflate(inflater,container,false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        // This receiver is replaced almost at once: setupListeners, called below, unregisters it
        // and registers a new one on the same manager.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.user.VIP_UPDATE");
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.fragment.REFRESH");
        broadcastManager.registerReceiver(receiver, filter);

        // Sets the two placeholder tabs and the title for the default notes category before any
        // data arrives.
        initTabs();
        updateTitle();
        // Tapping the title opens or closes the category menu. showMenu handles the logged-out
        // case itself.
        binding.titleBar.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logVerbose("==","点击了左侧菜单");
                showMenu();
            }
        });

        binding.titleBar.searchButton.setOnClickListener(v -> {
            Logger.logVerbose("==", "点击了搜索");
            // The menu is hidden first so it does not stay open over the search panel.
            binding.menuLayout.setVisibility(View.INVISIBLE);
            enterSearch();
        });

        // The mask behind the menu closes it on any tap outside the list.
        binding.menuMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.menuLayout.setVisibility(View.INVISIBLE);
            }
        });

        binding.menuLayout.setVisibility(View.INVISIBLE);

        // Must run before loadData. It creates itemAdapter, albumAdapter and the footer, and
        // loadData and its callback use all three.
        setupListeners();
        updateSearchUi();

        binding.listView.setOnItemClickListener(this);
        binding.listView.setOnScrollListener(this);
        binding.tabLayout.setOnTabSelectListener(this);
        // Only a signed-in user gets an initial load. Otherwise the tabs are hidden and the screen
        // waits for the login broadcast.
        if (User.getCurrentUser().logined()){
            loadData(currentType, 1);
        } else {
            binding.tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the receiver held in the field at this point is unregistered.
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Switches into search mode. The list is hidden until showSearchResult shows it again with
     * matches.
     */
    private void enterSearch() {
        if (!User.getCurrentUser().logined()) {
            ToastUtils.show(getActivity(), "请先登录");
            return;
        }

        viewMode = ViewMode.SEARCH;
        // Saved so that cancelling the search returns to the same category.
        previousType = currentType;
        updateSearchUi();
        updateVisibility();
        binding.listView.setVisibility(View.INVISIBLE);

        // Show keyboard
        binding.searchInput.post(new Runnable() {
            @Override
            public void run() {
                // This runs in a posted Runnable, after the search panel has been made visible.
                // The fragment may already be detached by then, hence the null context check
                // before showing the keyboard.
                binding.searchInput.requestFocus();
                Context context = getContext();
                if (context != null) {
                    CommonUtils.showSoftInput(context, binding.searchInput);
                }
            }
        });
    }

    /**
     * Leaves search mode. Search replaced both the tabs and items, so a page-1 reload is needed to
     * rebuild the normal list.
     */
    private void exitSearch() {
        viewMode = ViewMode.NORMAL;
        currentType = previousType;

        CommonUtils.hideKeyboard(getContext(), binding.searchInput);
        updateSearchUi();
        updateVisibility();
        binding.listView.setVisibility(View.VISIBLE);
        Logger.logVerbose("==取消搜索", "" + previousType + ":" + currentType);
        loadData(currentType, 1);
    }

    /**
     * Opens the album sheet with empty initial values. Only a "save" result dismisses it and
     * reloads page 1, so a new album shows up. A cancel does nothing.
     */
    private void showCreateAlbumDialog() {
        AlbumEditSheet sheet = AlbumEditSheet.newInstance("", "");
        sheet.setCallback(new OnSelectListener() {
            @Override
            public void onSelect(String selectedString, Object selectedObject) {
                Logger.logVerbose("创建专辑", selectedString);
                if(selectedString.equalsIgnoreCase("save")) {
                    sheet.dismiss();

                    // Reload all data
                    loadData(currentType, 1);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        sheet.show(getParentFragmentManager(), "AlbumCreate");
    }

    /**
     * Fetches the note and album counts used for the tab labels. It runs only after a page-1 load
     * of notes or albums succeeds. A failed request, an empty body or a parse error leaves the
     * tabs as they were.
     */
    private void loadFavoriteInfo() {
        Request.Builder builder = new Request.Builder();
        // Load album_count and lookbook_count
        Request httpRequest = builder.url(ApiUrls.buildV5Url("favorite_info")).build();
        MainThreadCallback callback = new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        Type resultType = new TypeToken<JSONResult<Map>>() {
                        }.getType();

                        JSONResult<Map> jsonResult = new Gson().fromJson(result, resultType);
                        if (jsonResult != null && jsonResult.code == 0) {  // success
                            // Update tab counts
                            updateTabCounts(jsonResult.data);
                        }
                    } catch (JsonParseException error) {
                        error.printStackTrace();
                    }
                }
            }

            @Override
            public void onReqFailed(String error) {
            }
        });
        RequestHelper.enqueueRequest(httpRequest, callback);
    }

    /**
     * Maps a search-result group key to the text shown on its tab. Any other key gives an empty
     * label.
     */
    private String typeLabel(String keyName) {
        switch (keyName) {
            case "lookbooks":
                return "笔记";
            case "albums":
                return "专辑";
            case "photos":
                return "图片";
            case "trends":
                return "趋势";
            case "goods":
                return "商品";
            case "strategies":
                return "文章";
        }
        return "";
    }

    /**
     * Maps a search-result group key to a category. Any other key gives null, which then becomes
     * currentType.
     */
    private FavoriteType typeFromKey(String keyName) {
        switch (keyName) {
            case "lookbooks":
                return FavoriteType.LOOKBOOK;
            case "albums":
                return FavoriteType.ALBUM;
            case "photos":
                return FavoriteType.PHOTO;
            case "trends":
                return FavoriteType.TREND;
            case "goods":
                return FavoriteType.GOODS;
            case "strategies":
                return FavoriteType.STRATEGY;
        }
        return null;
    }

    /**
     * Returns tabNames minus the entry for the current category. Notes and albums both hide index
     * 0. For example, with currentType TREND, hiddenIndex is 2 and the menu is [笔记, 图片, 商品, 文章].
     * onMenuSelected rebuilds this same list to turn a tapped position back into a title.
     */
    private ArrayList buildMenuTitles() {
        int hiddenIndex = 0;
        if (currentType == FavoriteType.LOOKBOOK || currentType == FavoriteType.ALBUM) {
            hiddenIndex = 0;
        } else if (currentType == FavoriteType.TREND) {
            hiddenIndex = 2;
        } else if (currentType == FavoriteType.PHOTO) {
            hiddenIndex = 1;
        }  else if (currentType == FavoriteType.GOODS) {
            hiddenIndex = 3;
        } else if (currentType == FavoriteType.STRATEGY) {
            hiddenIndex = 4;
        }

        ArrayList menuItems = new ArrayList();
        for (int i = 0; i < tabNames.length; i++) {
            if (hiddenIndex != i) {  // not the index of current type tab
                menuItems.add(tabNames[i]);
            }
        }

        return menuItems;
    }

    /**
     * Placeholder tabs with labels only (both icon arguments are 0). updateTabCounts later
     * replaces them with counted labels.
     */
    private void initTabs() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        tabEntities.add(new TabEntity("笔记", 0, 0));
        tabEntities.add(new TabEntity("专辑", 0, 0));
        binding.tabLayout.setTabData(tabEntities);
    }

    /**
     * The cast assumes the host activity is DFHomeActicity. Tab 3 of that activity is selected.
     */
    private void openHome() {
        ((DFHomeActicity) getActivity()).selectTab(3);
    }

    /**
     * Builds one tab per group, labelled with its name and size, and selects the first group that
     * has any rows. For example, if notes and albums are empty and photos has 3, then selectedTab
     * is 2 and that tab reads "图片 3". Each of the six keys is read as a List. A null map shows a
     * toast instead.
     */
    private void showSearchResult(Map map) {
        if (map != null) {
            dataMap = map;  // Update search results
            ArrayList tabEntities = new ArrayList();

            int selectedTab = 0;
            boolean defaultTabSelected = false;
            int index = 0;
            // This order must match the one in selectTab, because a tab position is used as an
            // index into both lists.
            List<String> keyNames = Arrays.asList("lookbooks", "albums", "photos", "trends", "strategies", "goods");
            for (String keyName: keyNames) {
                List items = (List)map.get(keyName);
                if (items.size() > 0 && !defaultTabSelected) {
                    defaultTabSelected = true;
                    selectedTab = index;
                }
                tabEntities.add(new TabEntity(typeLabel(keyName) + " " + items.size(), 0, 0));
                index++;
            }

            binding.tabLayout.setTabData(tabEntities);
            binding.tabLayout.setVisibility(View.VISIBLE);
            // The tab strip is moved to the chosen group, and selectTab then binds that group's
            // rows to the list directly.
            binding.tabLayout.setCurrentTab(selectedTab);

            binding.listView.setVisibility(View.VISIBLE);
            // Search results come back in a single response with no paging, so the footer shows
            // the end-of-list message.
            updateFooter(false);  // hide "正在加载更多" at bottom

            selectTab(selectedTab);
        } else {
            ToastUtils.show(getContext(), "没有找到相关内容");
        }
    }

    /**
     * Reloads page 1 of the current category, but only for a signed-in user.
     */
    private void refreshIfLoggedIn() {
        if (User.getCurrentUser().logined()) {
            loadData(currentType, 1);
        }
    }

    /**
     * While searching, the title is disabled and greyed out so the menu cannot open. The album
     * button is hidden in both modes; updateVisibility shows it for albums in normal mode.
     */
    private void updateSearchUi() {
        if(viewMode == ViewMode.NORMAL) {
            binding.titleBar.titleText.setEnabled(true);
            binding.titleBar.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            binding.searchPanel.setVisibility(View.GONE);
            binding.createAlbumButton.setVisibility(View.GONE);
        } else {  // Searching
            binding.titleBar.titleText.setEnabled(false);
            binding.titleBar.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));

            binding.searchPanel.setVisibility(View.VISIBLE);
            binding.createAlbumButton.setVisibility(View.GONE);
        }
    }

    /**
     * Points items at the chosen group's list inside dataMap, then binds the adapter that matches
     * the group. Albums use AlbumAdapter and every other group uses ItemAdapter.
     */
    private void selectTab(int selectedTab) {
        List<String> keyNames = Arrays.asList("lookbooks", "albums", "photos", "trends", "strategies", "goods");
        currentType = typeFromKey(keyNames.get(selectedTab));
        items = (ArrayList) dataMap.get(keyNames.get(selectedTab));
        if (currentType == FavoriteType.ALBUM) {
            binding.listView.setAdapter(albumAdapter);
            albumAdapter.notifyDataSetChanged();
        } else {
            binding.listView.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In normal mode the tabs appear only for notes and albums. The album button and album header
     * appear only for albums. In search mode only the search panel shows.
     */
    private void updateVisibility() {
        if (viewMode == ViewMode.NORMAL) {
            binding.searchPanel.setVisibility(View.GONE);
            if (currentType == FavoriteType.LOOKBOOK || currentType == FavoriteType.ALBUM) {
                binding.tabLayout.setVisibility(View.VISIBLE);
                if (currentType == FavoriteType.ALBUM) {
                    binding.createAlbumButton.setVisibility(View.VISIBLE);
                    binding.albumHeader.setVisibility(View.VISIBLE);
                } else {
                    binding.createAlbumButton.setVisibility(View.GONE);
                    binding.albumHeader.setVisibility(View.GONE);
                }
            } else {
                binding.tabLayout.setVisibility(View.GONE);
                binding.createAlbumButton.setVisibility(View.GONE);
            }
        } else if (viewMode == ViewMode.SEARCH) {
            binding.searchPanel.setVisibility(View.VISIBLE);
            binding.tabLayout.setVisibility(View.GONE);
            binding.createAlbumButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the receiver from onViewCreated and registers a new one for VIP, session, logout
     * and login actions. It also builds the footer and both adapters and wires up every button, so
     * it must run before any load.
     */
    void setupListeners() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.user.VIP_UPDATE");
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.LOGIN");
        broadcastManager.registerReceiver(receiver, filter);

        // Inflated with the list as parent so it gets list layout params, but not attached. It
        // stays hidden until the first updateFooter call.
        footerView = (LinearLayout)getLayoutInflater().inflate(R.layout.list_footer_view, binding.listView, false);
        footerView.setVisibility(View.GONE);
        binding.listView.addFooterView(footerView);

        // Both adapters read the fragment's items field. Only the adapter bound to the list draws
        // anything.
        itemAdapter = new ItemAdapter(getContext());
        albumAdapter = new AlbumAdapter(getContext());
        binding.listView.setAdapter(itemAdapter);
        binding.listView.setOnItemClickListener(this);
        // Nested scrolling is turned off so the list does not pass its scroll on to any enclosing
        // scrolling parent.
        binding.listView.setNestedScrollingEnabled(false);
        binding.listView.setOnScrollListener(this);

        binding.createAlbumButton.setOnClickListener(v -> {
            Logger.logVerbose("==", "点击了专辑操作");
            showCreateAlbumDialog();
        });

        binding.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logVerbose("==", "点击了清除");
                binding.searchInput.setText("");
            }
        });

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logVerbose("==", "点击了取消");
                exitSearch();
            }
        });

        // Takes the user from the empty view to home tab 3.
        binding.emptyButton.setOnClickListener(v -> openHome());

        // Handle the search event
        binding.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search and done actions are handled and consumed. Any other
                // action returns false and is left to default handling. Blank input shows a toast
                // and is still consumed.
                boolean isSearch = true;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) {
                    isSearch = false;
                }
                if (isSearch) {
                    if (!StringUtils.isEmpty(view.getText().toString())) {
                        String keyword = view.getText().toString();
                        CommonUtils.hideKeyboard(getContext(), view);
                        searchFavorites(keyword);
                    } else {
                        ToastUtils.show(getContext(), getString(R.string.search_empty));
                    }
                }
                return isSearch;
            }
        });
    }

    /**
     * When true (no rows on page 1), the empty view is pushed below the tabs: 50dp for notes, 80dp
     * for albums, 0 otherwise. The go-home button is hidden. When false (the logout broadcast),
     * the margin is reset and the button is shown.
     */
    private void showEmpty(boolean loggedOut) {
        if (loggedOut) {  // No results: offset below the tabs, hide the button
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.emptyLayout.getLayoutParams();
            int topMargin = 0;
            if (currentType == FavoriteType.LOOKBOOK) {
                topMargin = DensityUtils.dpToPx(getContext(), 50);
            } else if (currentType == FavoriteType.ALBUM) {
                topMargin = DensityUtils.dpToPx(getContext(), 80);
            }
            layoutParams.setMargins(0, topMargin, 0, 0);
            binding.emptyLayout.setLayoutParams(layoutParams);
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.emptyButton.setVisibility(View.GONE);
        } else {  // Reset layout margins, show the button
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.emptyLayout.getLayoutParams();
            int topMargin = 0;
            layoutParams.setMargins(0, topMargin, 0, 0);
            binding.emptyLayout.setLayoutParams(layoutParams);
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.emptyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the keyword as form data. A code-0 response goes to showSearchResult. A failure, an
     * empty body or a parse error changes nothing on screen.
     */
    private void searchFavorites(String keyword) {
        // Call the favorite_search (backend API)
        FormBody formBody = new FormBody.Builder()
                .add("keyword", keyword)
                .build();

        Request.Builder builder = new Request.Builder();
        Request httpRequest = builder.post(formBody)
                .url(ApiUrls.buildV5Url("favorite_search")).build();

        MainThreadCallback callback = new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        Type resultType = new TypeToken<JSONResult<Map>>() {
                        }.getType();

                        JSONResult<Map> jsonResult = new Gson().fromJson(result, resultType);
                        if (jsonResult != null && jsonResult.code == 0) {  // success
                            Logger.logVerbose("==", "搜索到我的收藏" + jsonResult.data);
                            showSearchResult(jsonResult.data);
                        }
                    } catch (JsonParseException error) {
                        error.printStackTrace();
                    }
                }
            }

            @Override
            public void onReqFailed(String error) {
            }
        });
        RequestHelper.enqueueRequest(httpRequest, callback);

    }

    /**
     * position indexes the list that buildMenuTitles gives for the category before the change. For
     * example, with currentType TREND, position 2 is 商品 and switches to goods. An unmatched title
     * leaves currentType unchanged.
     */
    private void onMenuSelected(int position) {
        ArrayList menuTitles = buildMenuTitles();
        String title = (String) menuTitles.get(position);
        FavoriteType oldType = currentType;
        if (title.equalsIgnoreCase("笔记")) {
            lookbookFlag = false;
            currentType = FavoriteType.LOOKBOOK;
        } else if (title.equalsIgnoreCase("图片")) {
            currentType = FavoriteType.PHOTO;
        } else if (title.equalsIgnoreCase("趋势")) {
            currentType = FavoriteType.TREND;
        } else if (title.equalsIgnoreCase("商品")) {
            currentType = FavoriteType.GOODS;
        } else if (title.equalsIgnoreCase("文章")) {
            currentType = FavoriteType.STRATEGY;
        }
        // Old rows are cleared and the adapter that was showing them is notified right away, so
        // they do not linger while the new category loads.
        if (items != null && items.size() > 0) {
            items.clear();
            if (oldType == FavoriteType.ALBUM) {
                albumAdapter.notifyDataSetChanged();
            } else {
                itemAdapter.notifyDataSetChanged();
            }
        }
        updateTitle();
        updateVisibility();
        binding.menuLayout.setVisibility(View.INVISIBLE);  // Always hide menu
        loadData(currentType, 1);
    }

    /**
     * Albums share the notes title, because albums are reached through the notes tabs.
     */
    private void updateTitle() {
        String subTitle = "";
        if (currentType == FavoriteType.LOOKBOOK || currentType == FavoriteType.ALBUM) {
            subTitle = "笔记";
        } else if (currentType == FavoriteType.TREND) {
            subTitle = "趋势";
        } else if (currentType == FavoriteType.PHOTO) {
            subTitle = "图片";
        } else if (currentType == FavoriteType.GOODS) {
            subTitle = "商品";
        } else if (currentType == FavoriteType.STRATEGY) {
            subTitle = "文章";
        }
        binding.titleBar.titleText.setText("收藏的" + subTitle);
    }

    /**
     * A count of "0" becomes blank. For example, lookbook_count "12" and album_count "0" give the
     * labels "笔记 12" and "专辑 ". Both values are read as Strings.
     */
    private void updateTabCounts(Map infoData) {
        ArrayList tabEntities = new ArrayList();
        String lookbookCount = ((String) infoData.get("lookbook_count")).equalsIgnoreCase("0") ? "" : (String)infoData.get("lookbook_count");
        String albumCount = ((String) infoData.get("album_count")).equalsIgnoreCase("0") ? "" : (String) infoData.get("album_count");
        tabEntities.add(new TabEntity("笔记 " + lookbookCount, 0, 0));
        tabEntities.add(new TabEntity("专辑 " + albumCount, 0, 0));
        binding.tabLayout.setTabData(tabEntities);
        binding.tabLayout.setVisibility(View.VISIBLE);
        try {
            // Keeps the album tab selected when the labels are rebuilt while albums are showing.
            // Any failure here is only logged.
            int currentTabIndex = (currentType == FavoriteType.ALBUM) ? 1 : 0;
            binding.tabLayout.setCurrentTab(currentTabIndex);
        } catch (Exception error) {
            Logger.logVerbose("==", "设置tab出错");
        }
    }

    /**
     * A logged-out user gets a Sneaker banner with a custom view instead of the menu. Otherwise
     * each tap toggles the menu, and each opening builds fresh titles and a fresh adapter.
     */
    private void showMenu() {
        if (!User.getCurrentUser().logined()) {
            Sneaker sneaker = Sneaker.with(getActivity());

            View modalView = LayoutInflater.from(requireContext()).inflate(
                    R.layout.sneaker_token_validation_failed,
                    sneaker.getView(),
                    false
            );

            sneaker.sneakCustom(modalView);
        } else if (binding.menuLayout.getVisibility() == View.VISIBLE) {
            binding.menuLayout.setVisibility(View.INVISIBLE);
        } else {
            ArrayList menuTitles = buildMenuTitles();
            Logger.logVerbose("==", "左侧菜单的标题" + menuTitles.toString());
            menuAdapter = new MenuAdapter(getActivity(), menuTitles);
            binding.menuList.setAdapter(menuAdapter);
            binding.menuLayout.setVisibility(View.VISIBLE);
            // The tapped position is resolved against the titles for the category that is current
            // at tap time, which is the same list the adapter shows.
            binding.menuList.setOnItemClickListener((parent, view, position, id) -> {
                Logger.logVerbose("==", "点击了左侧菜单" + position + buildMenuTitles().get(position));
                onMenuSelected(position);
            });

            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Notes, photos and albums post to favorite_my_v2 with type 1, type 2, and type 1 plus
     * is_album=1. Trends, goods and articles post to follow_my with type 4, 5 and 6. The page
     * number is always sent.
     */
    void loadData(FavoriteType type, int pageNum) {
        int favoriteType = 1;  // Default to LOOKBOOK
        loading = true;
        requestedPage = pageNum;
        // A page-1 load starts over. page returns to 0 and the rows are cleared at once in both
        // adapters.
        if (pageNum == 1) {  // the first page
            page = 0;
            items.clear();
            itemAdapter.notifyDataSetChanged();
            albumAdapter.notifyDataSetChanged();
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("page", String.valueOf(pageNum));
        String url;
        if (type == FavoriteType.LOOKBOOK || type == FavoriteType.PHOTO || type == FavoriteType.ALBUM) {
            url = ApiUrls.buildV5Url("favorite_my_v2");
            if (type == FavoriteType.PHOTO) {
                favoriteType = 2;
            }
            if (type == FavoriteType.ALBUM) {
                builder.addFormDataPart("is_album", "1");
            }
            builder.addFormDataPart("type", String.valueOf(favoriteType));
        } else {
            url = ApiUrls.buildV5Url("follow_my");
            if (type == FavoriteType.TREND) {
                builder.addFormDataPart("type", "4");
            } else if (type == FavoriteType.GOODS) {
                builder.addFormDataPart("type", "5");
            } else if (type == FavoriteType.STRATEGY) {
                builder.addFormDataPart("type", "6");
            }
        }

        MultipartBody requestBody = builder.build();


        Request.Builder requestBuilder = new Request.Builder();
        Request httpRequest = requestBuilder.post(requestBody).url(url).build();

        MainThreadCallback callback = new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // Drops a response whose category or page no longer matches the newest request.
                // For example, switching from notes to photos before the notes reply arrives makes
                // the notes reply return here untouched.
                if (type != currentType || pageNum != requestedPage) {
                    return;
                }
                if (!StringUtils.isEmpty(result)) {
                    loading = false;
                    Type resultType = new TypeToken<JSONResult<ArrayList<Map<String, String>>>>() {
                    }.getType();
                    try {
                        JSONResult<ArrayList<Map<String, String>>> jsonResult = new Gson().fromJson(result, resultType);
                        // A code-0 response appends its rows. On page 1 the rows are cleared
                        // first, and for notes or albums the tab counts are refreshed. Code 10000
                        // starts a session restart. Other codes add no rows.
                        if (jsonResult.code == 0) {
                            if (requestedPage == 1) {  // First page, clear existing result
                                items.clear();
                                if (currentType == FavoriteType.ALBUM || currentType == FavoriteType.LOOKBOOK) {
                                    loadFavoriteInfo();  // reload album & lookbook count to update tabCounts
                                }
                            }
                            if (jsonResult.data != null) {  // success
                                items.addAll(jsonResult.data);
                                if (jsonResult.data.size() > 0) {
                                    page = requestedPage;
                                }
                                // A page of 20 or more rows means another page may exist. For
                                // example, 20 rows give hasMore true and 7 rows give false.
                                hasMore = jsonResult.data.size() < 20 ? false : true;
                            } else {
                                hasMore = false;
                            }
                        } else if (jsonResult.code == 10000) {
                            // session expired, login again
                            User.getCurrentUser().restartSession(getContext());
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    // Runs even after a parse error, so the footer reflects whatever hasMore holds
                    // now.
                    updateFooter(hasMore);  // show or hide "正在加载更多"
                    // The empty view is shown only when page 1 has no rows. A later empty page
                    // keeps the rows already loaded.
                    if (items.size() == 0 && pageNum == 1) {
                        // No result, show emptyLayout
                        showEmpty(true);
                    } else {
                        // Has result, hide emptyLayout
                        binding.emptyLayout.setVisibility(View.GONE);
                    }
                    // The adapter is re-set after every load, so switching between albums and
                    // other categories swaps the row layout.
                    if (currentType == FavoriteType.ALBUM) {
                        binding.listView.setAdapter(albumAdapter);
                        albumAdapter.notifyDataSetChanged();
                    } else {  // reset adapter to itemAdapter
                        binding.listView.setAdapter(itemAdapter);
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onReqFailed(String error) {
                // A failed request only clears the flag, which lets a later scroll or reload try
                // again. Rows already shown stay.
                loading = false;
            }
        });
        RequestHelper.enqueueRequest(httpRequest, callback);
    }

    /**
     * show=true gives a 55dp footer with a spinner and a loading message. false gives a 110dp
     * footer with the end-of-list message and no spinner. The footer is made visible in both
     * cases.
     */
    void updateFooter(boolean show) {
        footerView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
        if (show) {
            layoutParams.height = DensityUtils.dpToPx(getContext(), 55);
            footerView.findViewById(R.id.progressView).setVisibility(View.VISIBLE);
            ((TextView) footerView.findViewById(R.id.tvMsg)).setText("正在加载更多... ");
        } else {
            layoutParams.height = DensityUtils.dpToPx(getContext(), 110);
            footerView.findViewById(R.id.progressView).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(R.id.tvMsg)).setText("- 没有更多我的收藏了 - ");
        }
    }

    /**
     * In normal mode only positions 0 and 1 exist: notes and albums, each reloaded from page 1.
     * While searching, the position picks a result group and nothing is fetched.
     */
    @Override
    public void onTabSelect(int position) {
        Logger.logVerbose("==", "选择了" + position);
        if (viewMode == ViewMode.NORMAL) {
            if (position == 0) {  // 笔记
                currentType = FavoriteType.LOOKBOOK;
            } else if (position == 1) {  // 专辑
                currentType = FavoriteType.ALBUM;
            }
            updateVisibility();
            loadData(currentType, 1);
        } else {  // Searching
            selectTab(position);
        }
    }

    @Override
    public void onTabReselect(int position) {
    }

    /**
     * VIP changes and logins always reload page 1. A session restart reloads only when no request
     * is in flight. Logout shows the empty view with the go-home button. Actions without a case
     * are ignored.
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            Logger.logVerbose("FavoriteFragment", "onDFBroadcastReceive: " + action);
            switch (action) {
                // The VIP extras are read here, but only the reload affects the screen.
                case "cn.cysavik.user.VIP_UPDATE":
                    intent.getIntExtra("is_vip", 0);
                    intent.getStringExtra("expired_in");
                    loadData(currentType, 1);
                    break;
                case "cn.cysavik.user.RESTART_SESSION":
                    if(!loading){
                        loadData(currentType, 1);
                    }
                    break;
                case "cn.cysavik.user.LOGOUT":
                    showEmpty(false);
                    break;
                case "cn.cysavik.user.LOGIN":
                    loadData(currentType, 1);
                    break;
            }
        }
    }

    /**
     * Handles taps on a row's action text, whose tag ItemAdapter sets to the row index. Photos
     * open the note editor for that photo. Notes open that note's notes screen.
     */
    @Override
    public void onClick(View view) {
        Logger.logVerbose("FavoriteFragment", "onClick: " + view.getTag() + "id:" + view.getId());
        if (currentType == FavoriteType.PHOTO) {  // From ItemAdapter, editing notes
            int pos = (int)view.getTag();
            Map photo = (Map)items.get(pos);
            Logger.logVerbose("==", "点击了编辑笔记" + photo);
            NoteDialogFragment noteDialog = NoteDialogFragment.newInstance(
                    (String)photo.get("photo_id"),
                    (String)photo.get("lookbook_id"),
                    (String)photo.get("note")
            );
            noteDialog.setCallback(new OnSelectListener() {
                @Override
                public void onSelect(String selectedString, Object selectedObject) {
                    if(selectedString.equalsIgnoreCase("save")) {
                        // The note is written into the row's own map, so redrawing shows it
                        // without any reload.
                        photo.put("note", (String)selectedObject);

                        // Notify the ItemAdapter
                        itemAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            noteDialog.show(getParentFragmentManager(), "phtoto_note");
        } else if (currentType == FavoriteType.LOOKBOOK) {
            int pos = (int)view.getTag();
            Map lookbook = (Map)items.get(pos);
            Intent intent = new Intent(getContext(), LookbookNoteActivity.class);
            intent.putExtra("lookbook_id", (String) lookbook.get("lookbook_id"));
            startActivity(intent);
        }
    }

    /**
     * Opens the detail screen for the tapped row's category. Notes and photos open only when their
     * status flag is "0"; otherwise a toast is shown. Trends locked for non-VIP users open the
     * unlock dialog. Albums open only when they have an id.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The footer view reports a negative id
        if (id < 0) {
            return;
        }
        // getItemId returns the position, so id is also the row's index in items.
        Map item = (Map) items.get((int)id);
        if (item != null) {
            switch (currentType) {
                case LOOKBOOK:
                    if (item.get("status") != null && ((String)item.get("status")).equals("0")) {  // 0：正常
                        Intent lookbookIntent = new Intent();
                        lookbookIntent.putExtra("lookbook_id", (String) item.get("lookbook_id"));

                        lookbookIntent.setClass(getContext(), LookbookItemsActivity.class);
                        startActivity(lookbookIntent);
                    } else {
                        ToastUtils.show(getContext(), "笔记已不存在了！");
                    }
                    break;
                case PHOTO:
                    if (item.get("photo_flag") != null && ((String)item.get("photo_flag")).equals("0")) {  // 0：正常
                        Intent lookbookIntent = new Intent();
                        lookbookIntent.putExtra("lookbook_id", (String) item.get("lookbook_id"));
                        if ((String)item.get("photo_id") != null) lookbookIntent.putExtra("photo_id", (String) item.get("photo_id"));
                        lookbookIntent.setClass(getContext(), LookbookItemsActivity.class);
                        startActivity(lookbookIntent);
                    } else {
                        ToastUtils.show(getContext(), "图片不存在了！");
                    }
                    break;
                case TREND:
                    String isBlock = (String) item.get("view_lock");
                    // A trend with view_lock "1" is gated for users whose VIP level is below 1.
                    // The unlock dialog is told whether the user has a discount.
                    if (isBlock != null && isBlock.equals("1") && User.getCurrentUser().getIs_vip() < 1) {
                        DialogFragment newFragment = UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0);
                        newFragment.show(getParentFragmentManager(), "unlock");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("trend_id", (String) item.get("trend_id"));
                        intent.setClass(getContext(), TrendInfoActivity.class);
                        startActivity(intent);
                    }
                    break;
                case GOODS:
                    Intent intent = new Intent();
                    intent.putExtra("goods_id", (String) item.get("goods_id"));
                    intent.setClass(getContext(), GoodsActivity.class);
                    startActivity(intent);
                    break;
                case STRATEGY:
                    Intent strategyIntent = new Intent(getContext(), StrategyActivity.class);
                    strategyIntent.putExtra("strategy_id", (String) item.get("strategy_id"));
                    startActivity(strategyIntent);
                    break;
                case ALBUM:
                    if(item.get("album_id") != null) {
                        Intent albumIntent = new Intent();
                        albumIntent.putExtra("album_id", (String)item.get("album_id"));
                        albumIntent.setClass(getContext(), AlbumActivity.class);
                        startActivity(albumIntent);
                    }
                    break;
            }
        }
    }

    /**
     * Refreshes on every return to the screen, but not while searching, so search results are not
     * replaced.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.logVerbose("FavoriteFragment", "OnResume");
        if (viewMode == ViewMode.NORMAL) {
            refreshIfLoggedIn();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for the next page once the last visible row reaches the total, which includes the
     * footer. For example, first 10 plus visible 8 against a total of 18 loads page + 1, provided
     * hasMore is true and nothing is loading.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && !loading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            loadData(currentType, page + 1);
        }
    }

    /**
     * Caches the title view of a recycled menu row.
     */
    static class MenuHolder {
        TextView title;
    }

    /**
     * Shows the menu titles from buildMenuTitles. Ids are positions.
     */
    private class MenuAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List items;

        public MenuAdapter(Context cxt, List data) {
            context = cxt;
            items = data;
            inflater = LayoutInflater.from(cxt);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MenuHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.lookbook_section_menu, viewGroup, false);

                holder = new MenuHolder();
                holder.title = (TextView) view.findViewById(R.id.menu_title);

                view.setTag(holder);
            } else {
                holder = (MenuHolder) view.getTag();
            }

            String item = (String) items.get(i);
            holder.title.setText(item);

            return view;
        }
    }

    /**
     * Looks up every view a favorite row can use once, so a recycled row skips findViewById.
     */
    private class ItemHolder {
        private ImageView cover;
        private TextView title;
        private TextView subtitle;
        private TextView note;
        private TextView action;
        private ImageView badge;
        private ImageView lockIcon;
        private RelativeLayout photoLayout;
        private RelativeLayout textLayout;

        public ItemHolder(View view) {
            cover = view.findViewById(R.id.cover_image);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            note = view.findViewById(R.id.note);
            action = view.findViewById(R.id.action);
            badge = view.findViewById(R.id.badge_icon);
            lockIcon = view.findViewById(R.id.block_icon);
            photoLayout = view.findViewById(R.id.photo_layout);
            textLayout = view.findViewById(R.id.text_layout);
        }
    }

    /**
     * Draws every category except albums from the shared items list, choosing the layout by
     * currentType rather than by the row itself. Ids are positions, which onItemClick relies on.
     */
    private class ItemAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int smallSize = 0;
        private int mediumSize = 0;
        private int largeSize = 0;

        public ItemAdapter(Context cxt) {
            context = cxt;
            inflater = LayoutInflater.from(context);
            // Fixed sizes in pixels: 93dp for the cover width, 139dp for cover or text height, and
            // 165dp for a photo row that has a note.
            smallSize = DensityUtils.dpToPx(cxt, 93);
            mediumSize = DensityUtils.dpToPx(cxt, 139);
            largeSize = DensityUtils.dpToPx(cxt, 165);
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.favorite_item, viewGroup, false);

                holder = new ItemHolder(view);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            // Rows are recycled across types, so state that only some types set (lock icon,
            // action, subtitle and its drawable, alpha) is reset before the switch.
            holder.lockIcon.setVisibility(View.GONE);
            holder.action.setVisibility(View.GONE);
            view.setAlpha(1.0f);

            // Every row is a Map with String values from the parsed JSON.
            Map item = (Map) items.get(index);  // List of Map

            // Refactor layout by switching category
            int textColor = ContextCompat.getColor(context, R.color.text_gray);
            int mainTextColor = ContextCompat.getColor(context, R.color.dark_gray);
            // The subtitle and its drawable are reset before the switch, because only trends set
            // them.
            holder.subtitle.setVisibility(View.GONE);
            holder.subtitle.setCompoundDrawables(null, null, null, null);

            switch (currentType) {
                case LOOKBOOK:  // 笔记
                    RelativeLayout.LayoutParams lookbookParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    lookbookParams.width = smallSize;
                    lookbookParams.height = mediumSize;
                    holder.action.setPadding(0, DensityUtils.dpToPx(context, 4), 0, 0);
                    lookbookParams.setMargins(0, 0, 0, 0);

                    // A note whose status is not "0" is dimmed to 30% but still drawn.
                    if (item.get("status") != null && ((String)item.get("status")).equals("0")) {  // 0：正常
                        view.setAlpha(1.0f);
                    } else {
                        view.setAlpha(0.3f);
                    }

                    StyledTextBuilder lookbookBuilder = new StyledTextBuilder();
                    String lookbookTitle = (String) item.get("title");
                    if (lookbookTitle != null && lookbookTitle.length() > 0) {
                        lookbookBuilder.appendWithSpans(lookbookTitle, new ForegroundColorSpan(mainTextColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                    }
                    holder.title.setText(lookbookBuilder);

                    String lookbookPhoto = (String) item.get("photo");
                    // ncnt is parsed as a whole number. It decides whether the note-count action
                    // appears.
                    int noteCount = Integer.parseInt((String) item.get("ncnt"));
                    // If the cover fails to load, the default image is shown in its place. The
                    // other categories do the same.
                    ImageLoader.getInstance().displayImage(lookbookPhoto, holder.cover, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View v, FailReason e) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_image, holder.cover);
                        }
                    });
                    holder.subtitle.setVisibility(View.GONE);
                    holder.note.setVisibility(View.GONE);
                    // The action text shows the note count and is tagged with the index, so
                    // onClick can open that note's notes.
                    if (noteCount > 0) {
                        holder.action.setVisibility(View.VISIBLE);
                        holder.action.setText(noteCount + " 则备注");
                        holder.action.setCompoundDrawables(null, null, null, null);
                        holder.action.setTag(index);
                        holder.action.setOnClickListener(FavoriteFragment.this);
                    } else {
                        holder.action.setVisibility(View.GONE);
                    }
                    break;
                case PHOTO:
                    String photo = (String) item.get("photo");
                    String brand = (String) item.get("brand");
                    String brandEn = (String) item.get("brand_en");
                    String season = (String) item.get("season");
                    String note = (String) item.get("note");

                    RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    photoParams.width = smallSize;
                    photoParams.height = mediumSize;
                    photoParams.setMargins(0, 0, 0, 0);

                    if (item.get("photo_flag") != null && ((String)item.get("photo_flag")).equals("0")) {  // 0：正常
                        view.setAlpha(1.0f);
                    } else {
                        view.setAlpha(0.3f);
                    }

                    StyledTextBuilder builder = new StyledTextBuilder();
                    if (brand != null && brand.length() > 0) {
                        builder.appendWithSpans(brand, new ForegroundColorSpan(mainTextColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                    }
                    // The English brand is added on a second line only when it differs, ignoring
                    // case, from the main brand. For example, brand "ABC" with brand_en "abc"
                    // shows one line.
                    if (brandEn != null && brandEn.length() > 0 && !brandEn.equalsIgnoreCase(brand)) {
                        builder.appendWithSpan("\n" +brandEn, new ForegroundColorSpan(textColor));
                    }
                    if (season != null && season.length() > 0) {
                        builder.appendWithSpan("\n" + season, new ForegroundColorSpan(textColor));
                    }

                    holder.title.setText(builder);  // brand => title
                    holder.action.setVisibility(View.VISIBLE);
                    // A photo without a note gets a 139dp text block and an add-note action. A
                    // photo with a note gets 165dp, shows the note and offers an edit action.
                    if (StringUtils.isEmpty(note)) {
                        ((LinearLayout.LayoutParams) holder.textLayout.getLayoutParams()).height = mediumSize;

                        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_edit_notes);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        holder.action.setCompoundDrawables(drawable, null, null, null);
                        holder.action.setCompoundDrawablePadding(8);

                        holder.action.setText(R.string.add_preview_note);
                        holder.note.setVisibility(View.GONE);
                    } else {
                        ((LinearLayout.LayoutParams) holder.textLayout.getLayoutParams()).height = largeSize;
                        holder.note.setVisibility(View.VISIBLE);
                        holder.note.setCompoundDrawables(null, null, null, null);
                        StyledTextBuilder noteBuilder = new StyledTextBuilder();
                        noteBuilder.appendWithSpan(note, new ForegroundColorSpan(textColor));
                        holder.note.setText(noteBuilder);

                        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_edit_notes);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        holder.action.setCompoundDrawables(drawable, null, null, null);
                        holder.action.setCompoundDrawablePadding(8);
                        holder.action.setVisibility(View.VISIBLE);
                        holder.action.setText(R.string.edit_preview_note);
                    }
                    // Both the add and edit actions go to onClick, which uses this index to find
                    // the photo.
                    holder.action.setTag(index);
                    holder.action.setOnClickListener(FavoriteFragment.this);

                    ImageLoader.getInstance().displayImage(photo, holder.cover, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View v, FailReason e) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_image, holder.cover);
                        }
                    });
                    holder.badge.setVisibility(View.GONE);
                    break;
                case TREND:
                    String url = (String) item.get("thumb");
                    String cookbookName = (String) item.get("cookbook_name");
                    String seasonName = (String) item.get("season_name");
                    String content = (String) item.get("content");
                    String videoCover = (String) item.get("video_cover");
                    String isBlock = (String) item.get("view_lock");

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    layoutParams.width = DensityUtils.dpToPx(context, 93);
                    layoutParams.height = DensityUtils.dpToPx(context, 93);
                    layoutParams.setMargins(0, 0, 0, 0);

                    // For example, content "x#Title#Desc" splits into [x, Title, Desc]. With the
                    // season name on its own line, the title reads "Title" above it, and the
                    // subtitle shows "Desc" in at most two lines.
                    if (content != null && content.length() > 0) {
                        holder.subtitle.setVisibility(View.VISIBLE);
                        // Content is split by "#": index 1 is the title, index 2 the description
                        String[] nameArray = content.split("#");
                        StyledTextBuilder trendBuilder = new StyledTextBuilder();
                        if (nameArray.length > 1 && nameArray[1].length() > 0) {
                            trendBuilder.appendWithSpans(nameArray[1], new ForegroundColorSpan(mainTextColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                        }
                        if (seasonName != null && seasonName.length() > 0) {
                            trendBuilder.appendWithSpans("\n" + seasonName, new ForegroundColorSpan(textColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                        }
                        holder.title.setText(trendBuilder);
                        holder.subtitle.setMaxLines(2);
                        if (nameArray.length > 2 && nameArray[2].length() > 0) {
                            StyledTextBuilder keywordBuilder = new StyledTextBuilder();
                            keywordBuilder.appendWithSpan(nameArray[2], new ForegroundColorSpan(textColor));
                            holder.subtitle.setText(keywordBuilder);
                        }
                    } else {
                        holder.subtitle.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(videoCover)) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }

                    ImageLoader.getInstance().displayImage(url, holder.cover, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View v, FailReason e) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_image, holder.cover);
                        }
                    });
                    // A trend with view_lock "1" shows the lock unless the user's VIP level is
                    // exactly 1. INVISIBLE rather than GONE keeps the icon's space in the layout.
                    if ("1".equals(isBlock)) {
                        if(User.getCurrentUser().getIs_vip() == 1) {
                            holder.lockIcon.setVisibility(View.INVISIBLE);
                        } else {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Only the cover height is set for articles; width and margins stay as the row's
                // params already hold them.
                case STRATEGY:
                    ((RelativeLayout.LayoutParams) holder.cover.getLayoutParams()).height = DensityUtils.dpToPx(context, 100);
                    String iconUrl = (String) item.get("thumb");
                    ImageLoader.getInstance().displayImage(iconUrl, holder.cover, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View v, FailReason e) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_image, holder.cover);
                        }
                    });

                    StyledTextBuilder strategyBuilder = new StyledTextBuilder();
                    String recWords = (String) item.get("rec_words");
                    if (recWords != null && recWords.length() > 0) {
                        strategyBuilder.appendWithSpan(recWords + "\n", new ForegroundColorSpan(mainTextColor));
                    }
                    String themeTitle = (String) item.get("theme_title");
                    if (themeTitle != null && themeTitle.length() > 0) {
                        strategyBuilder.appendWithSpans(themeTitle + "\n", new ForegroundColorSpan(textColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                    }

                    holder.title.setText(strategyBuilder);
                    holder.subtitle.setVisibility(View.GONE);
                    holder.badge.setVisibility(View.GONE);
                    break;
                case GOODS:
                    String goodsThumb = (String) item.get("thumb");
                    String goodsName = (String) item.get("name");
                    String price = (String) item.get("price");
                    String vip_price = (String) item.get("vip_price");

                    RelativeLayout.LayoutParams photoParam = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    photoParam.width = DensityUtils.dpToPx(context, 93);
                    photoParam.height = DensityUtils.dpToPx(context, 93);
                    photoParam.setMargins(0, 0, 0, 0);

                    StyledTextBuilder goodsBuilder = new StyledTextBuilder();
                    if (goodsName != null && goodsName.length() > 0) {
                        goodsBuilder.appendWithSpans(goodsName, new ForegroundColorSpan(mainTextColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                    }
                    if (price != null && price.length() > 0) {
                        goodsBuilder.appendWithSpans("\n" + Html.fromHtml("&yen") + price, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color_red)), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                    }
                    // The VIP price is added only when it parses to a number above 0, after the
                    // red regular price on the same line.
                    if (!StringUtils.isEmpty(vip_price) && (Double.valueOf(vip_price) > 0.0)) {
                        goodsBuilder.appendWithSpans("    " + getString(R.string.favorite_goods_vip) + Html.fromHtml("&yen") + vip_price, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_blue)), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14.0f)));
                    }

                    holder.title.setText(goodsBuilder);
                    holder.subtitle.setVisibility(View.GONE);
                    holder.badge.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(goodsThumb, holder.cover, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View v, FailReason e) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_image, holder.cover);
                        }
                    });
                    break;
            }
            return view;
        }
    }

    /**
     * Album rows reuse the menu_title id for the album name.
     */
    private class AlbumHolder {
        private TextView title;
        private TextView count;

        public AlbumHolder(View view) {
            title = view.findViewById(R.id.menu_title);
            count = view.findViewById(R.id.album_count);
        }
    }

    /**
     * Draws album rows from the shared items list whenever currentType is ALBUM. Ids are
     * positions.
     */
    private class AlbumAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public AlbumAdapter(Context cxt) {
            context = cxt;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            AlbumHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.album_row_item, viewGroup, false);
                view.setTag(new AlbumHolder(view));
            }

            // Read after the branch, so it works both for a row just inflated and for a recycled
            // one.
            holder = (AlbumHolder) view.getTag();

            Map item = (Map) items.get(index);
            holder.title.setText((CharSequence) item.get("name"));
            // The album's note count, read as a String and shown after a fixed label.
            holder.count.setText("笔记" + " · " + (String) item.get("lookbook_cnt"));

            return view;
        }
    }

    /**
     * loadData maps each value to an endpoint and type code. ALBUM is also the only value that
     * uses AlbumAdapter.
     */
    private enum FavoriteType {
        LOOKBOOK, PHOTO, TREND, GOODS, STRATEGY, ALBUM
    }

    /**
     * SEARCH hides the normal tabs and album button, and makes tab taps choose result groups
     * instead of reloading.
     */
    private enum ViewMode {
        NORMAL, SEARCH
    }
}
