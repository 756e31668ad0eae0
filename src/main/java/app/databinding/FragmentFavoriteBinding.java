/*
 * Holds every view of the fragment_favorite layout that the favourites page uses, including a
 * nested binding for the included title bar. inflate creates the layout and hands its root to
 * bind, which resolves the title bar first and then each other child in a fixed order. If any
 * child is missing, bind throws NullPointerException naming that child's id. A returned binding
 * therefore always has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavik.R;
import com.flyco.tablayout.CommonTabLayout;

import viewutil.ViewFinder;

/**
 * The favourites page: title bar, search panel, tabs, the list with its empty state, and the type
 * menu drawn over the list.
 */
public final class FragmentFavoriteBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the nested binding, not a view. The bar's own root is titleBar.getRootView().
   */
  @NonNull
  public final FooterBinding titleBar;

  @NonNull
  public final LinearLayout searchPanel;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final CommonTabLayout tabLayout;

  @NonNull
  public final TextView createAlbumButton;

  @NonNull
  public final LinearLayout albumHeader;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final TextView emptyButton;

  @NonNull
  public final FrameLayout menuLayout;

  /**
   * Kept as a plain View because no particular class is needed for it.
   */
  @NonNull
  public final View menuMask;

  @NonNull
  public final ListView menuList;

  private FragmentFavoriteBinding(@NonNull LinearLayout rootView, @NonNull FooterBinding titleBar,
      @NonNull LinearLayout searchPanel, @NonNull EditText searchInput,
      @NonNull ImageView clearButton, @NonNull TextView cancelButton,
      @NonNull CommonTabLayout tabLayout, @NonNull TextView createAlbumButton,
      @NonNull LinearLayout albumHeader, @NonNull ListView listView,
      @NonNull LinearLayout emptyLayout, @NonNull TextView emptyButton,
      @NonNull FrameLayout menuLayout, @NonNull View menuMask, @NonNull ListView menuList) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.searchPanel = searchPanel;
    this.searchInput = searchInput;
    this.clearButton = clearButton;
    this.cancelButton = cancelButton;
    this.tabLayout = tabLayout;
    this.createAlbumButton = createAlbumButton;
    this.albumHeader = albumHeader;
    this.listView = listView;
    this.emptyLayout = emptyLayout;
    this.emptyButton = emptyButton;
    this.menuLayout = menuLayout;
    this.menuMask = menuMask;
    this.menuList = menuList;
  }

  /**
   * This binding uses the name getRoot, while the other bindings here use getRootView.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent supplies layout parameters only. attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoriteBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left at the first missing id in lookup order, and id keeps that value
    // for the message below.
    missingId: {
      id = R.id.title_bar;
      // The included bar is fetched as a plain View because FooterBinding.bind does its own casts
      // on the bar's children.
      View titleBar = ViewFinder.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The bar is bound immediately, so a missing child inside it throws FooterBinding's
      // exception before any later id in this layout is checked.
      FooterBinding titleBarBinding = FooterBinding.bind(titleBar);

      id = R.id.search_panel;
      LinearLayout searchPanel = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (searchPanel == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = (EditText) ViewFinder.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.clear_button;
      ImageView clearButton = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      // Looked up under this fragment's root, so it is this layout's search cancel button. It does
      // not refer to the dialog binding that uses the same id name.
      TextView cancelButton = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      CommonTabLayout tabLayout = (CommonTabLayout) ViewFinder.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.create_album_button;
      TextView createAlbumButton = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (createAlbumButton == null) {
        break missingId;
      }

      id = R.id.album_header;
      LinearLayout albumHeader = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (albumHeader == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = (ListView) ViewFinder.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.empty_button;
      TextView emptyButton = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (emptyButton == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      // menu_layout must be a FrameLayout so the type menu can be drawn over the list; any other
      // class makes this cast throw.
      FrameLayout menuLayout = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.menu_mask;
      View menuMask = ViewFinder.findChildViewById(rootView, id);
      if (menuMask == null) {
        break missingId;
      }

      id = R.id.menu_list;
      ListView menuList = (ListView) ViewFinder.findChildViewById(rootView, id);
      if (menuList == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so the layout's top view must be a LinearLayout.
      return new FragmentFavoriteBinding((LinearLayout) rootView, titleBarBinding, searchPanel,
          searchInput, clearButton, cancelButton, tabLayout, createAlbumButton, albumHeader,
          listView, emptyLayout, emptyButton, menuLayout, menuMask, menuList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the first missing child, unless the title
    // bar's own binding has already thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
