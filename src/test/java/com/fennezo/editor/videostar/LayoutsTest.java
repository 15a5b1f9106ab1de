/*
 * Turns each row of a text table into checks. A row's first word names a layout resource, and
 * every later word is an id:Class or id:Class/Parent entry that is looked up in a fresh inflation
 * of that layout. Simple class names are resolved by trying a fixed list of package prefixes in
 * order. Missing views, wrong classes and layouts that fail to inflate are gathered as lines of
 * text rather than failing at once, so one run lists them all in a single assertion. An
 * unresolvable class name in the table, by contrast, throws out of the test at once.
 */
package com.fennezo.editor.videostar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inflates each layout with the app theme and checks that the views the code looks up in it are
 * there, of the class the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /**
     * Layouts whose views read the framework's preferences (PrefsHelper), which the app's own
     * application starts; this test runs with a plain one.
     */
    private static final List<String> NEEDS_THE_APPLICATION = Arrays.asList("wheel_filter_view");

    /**
     * A layout name, then each view the code looks up in it as id:Class. id:Class/Parent also asks
     * for the class of the view's parent, where the code casts the view's layout params or walks up
     * to the parent.
     */
    private static final String[] LAYOUTS = {
            "activity_camera_live_editing toggle_parent:FrameLayout toggle_parent_potrait:FrameLayout "
                    + "toolbar_title_land:TextView border1:View border2:View toolbar_land:RelativeLayout "
                    + "flash_cam_land:ImageButton theme_icon:ImageButton toolbar:Toolbar toolbar_title:TextView "
                    + "record_blink:View center_button_portrait:View/FrameLayout "
                    + "center_button_landscape:View/FrameLayout video_filter_options:InstantActionRecyclerView "
                    + "video_filter_options_landscape:InstantActionRecyclerView "
                    + "ia_selection_view:InstantActionSelectionView "
                    + "ia_selection_view_landscape:InstantActionSelectionView record_blink_land:View "
                    + "page1:View/RelativeLayout page2:View/RelativeLayout page3:View/RelativeLayout "
                    + "pager_layout:RelativeLayout top_root_layout:View resolution:TextView grid_icon:ImageButton "
                    + "record_time_layout:View swap_fade_layout:View record_button:ImageButton "
                    + "record_root_layout:RelativeLayout music_button:ImageButton recording_music_history_mark:View "
                    + "pause_resume_record:ImageButton filterFlavourIndicator:ImageView "
                    + "filter_flavour_indicator_click:View root_view:CustomFrameLayout "
                    + "filter_parent_portrait:FrameLayout/FrameLayout filter_parent_landscape:FrameLayout/FrameLayout "
                    + "filter_root_landscape:LinearLayout record_purchase_cta:Button record_store_holder:ViewGroup "
                    + "flip_cam:ImageButton focus:FrameLayout focus_outline:ImageButton focus_outline_green:ImageButton "
                    + "focus_inner_outline:ImageButton video_preview:ViewGroup exposure_arc:SeekArc "
                    + "anim_layout:FrameLayout progress_recording_layout:FrameLayout toggleIcon:View "
                    + "toggle_icon_landscape:View recording_permission_view:FrameLayout drawer_layout:DrawerLayout "
                    + "nob_active:View nob_hidden:View nob_hidden_landscape:View nob_active_landscape:View "
                    + "right_pane:ViewGroup left_pane:View",
            "activity_dzmain2 text_edit:TextView youtube:ImageView twiter:ImageView facebook:ImageView "
                    + "instagram:ImageView tumbler:ImageView community_text:TextView dummy_img:ImageView "
                    + "text_explore:TextView text_record:TextView text_library:TextView DrawerLayout:DrawerLayout "
                    + "nav_list:ListView drawer_image:ImageView img_edit:ImageButton img_explore:ImageButton "
                    + "img_record:ImageButton homescreen_my_videos:ImageButton videoView:VideoView "
                    + "mainscreen_store_button:View test_consume_progress_store:View test_consume_store_count:TextView "
                    + "test_consume_store:View home_screen_layout:FrameLayout",
            "activity_framework_edit_test current_speed:TextView themes_list:RecyclerView "
                    + "filters_list:RecyclerView ia_visual_list:RecyclerView ia_stickers_list:RecyclerView "
                    + "ia_audio_list:RecyclerView ia_clips_list:RecyclerView effects_layout:View show_effects:View "
                    + "current_time:TextView duration:TextView increase:View decrease:View music:View no_music:View "
                    + "endA:View endV:View endS:View endR:View save:View reverse:View pause:View play:View "
                    + "edit_preview:ViewGroup",
            "activity_framework_error error_text:TextView",
            "activity_my_videos my_videos_root_layout:View toolbar_my_videos:View "
                    + "toolbar_my_videos_textview:TextView my_videos_permission_view:FrameLayout "
                    + "toolbar_my_videos_back:View my_videos_progress_layout:View "
                    + "my_videos_converter_progress_layout:ViewGroup my_videos_main_container:ViewGroup",
            "activity_player_main main_fab:floatingactionmenu.FloatingActionMenu "
                    + "text_fab:floatingactionmenu.FloatingActionButton "
                    + "reverse_fab:floatingactionmenu.FloatingActionButton "
                    + "clip_fab:floatingactionmenu.FloatingActionButton "
                    + "music_fab:floatingactionmenu.FloatingActionButton bottom_bar_layout:View "
                    + "remove_filter_button:ImageButton thumbnail_text_indicator_delete:ImageButton "
                    + "thumbnail_text_indicator:ImageButton player_main_layout:FrameLayout current_position:TextView "
                    + "video_duration:TextView play_pause:ImageButton clip_cut_overlay:View/FrameLayout "
                    + "clip_text:TextView edit_purchase_cta:Button edit_store_holder:ViewGroup "
                    + "player_permission_view:FrameLayout video_preview:ViewGroup resizeable_preview:View/FrameLayout "
                    + "block_touch:View coachMArkOverlay:FrameLayout primary_fragment_overlay:ViewGroup "
                    + "secondary_fragment_overlay:ViewGroup thumbnail_fragment:ViewGroup",
            "activity_preview_export play_pause:ImageButton edit_store_holder:ViewGroup "
                    + "player_permission_view:FrameLayout video_preview:ViewGroup resizeable_preview:View/FrameLayout "
                    + "block_touch:View secondary_fragment_overlay:ViewGroup",
            "activity_saved_preview touchoverlay_preview:FrameLayout play_pause:ImageButton "
                    + "duration_text:TextView current_duration_text:TextView seekBar:AppCompatSeekBar "
                    + "converter_progress_layout:ViewGroup preview_toolbar:Toolbar toolbar_title:TextView "
                    + "gallery_delete:ImageButton gallery_edit:ImageButton dummy_img:ImageView "
                    + "video_player_view:VideoView save_progress_bar:ProgressBar share_pannel:FrameLayout "
                    + "parent_layout:DrawerLayout root_layout:FrameLayout listView1:RecyclerView",
            "activity_saving_video progress_bar:FrameLayout",
            "activity_video_reverse reverse_progress_layout:FrameLayout",
            "activity_welcome_screen page1:View page2:View page3:View page4:View "
                    + "page_indicator_layout:LinearLayout audio_button:ImageButton container:ViewPager",
            "activity_whatsnew toolbar:Toolbar webview_holder:ViewGroup",
            "app_share_layout parent:LinearLayout share_icon:ImageView",
            "appshare_screen list_pager:ViewPager pageindictor1:ImageView pageindictor2:ImageView "
                    + "ratingtext:TextView topbar_text:TextView",
            "contextual_itemlayout gallery_delete:ImageButton gallery_edit:ImageButton edit_text:TextView "
                    + "info_overlay:ImageButton share_overlay:ImageButton gallery_share:ImageButton "
                    + "gallery_info:ImageButton gallery_title:TextView",
            "cu_join_footer item:FrameLayout",
            "dz_phone_music_fragment music_placeholder:View search_music_placeholder:View "
                    + "music_fragment_holder:ViewGroup",
            "dz_phone_music_single_layout music_title:TextView music_description:TextView "
                    + "parent_layout:RelativeLayout duration:TextView card_view:CardView/RelativeLayout "
                    + "music_anim:ImageView ellipse:View",
            "dz_progressbar_frament close_button:ImageButton textview_progress_value:TextView "
                    + "saving_video_slides:ViewPager pageindictor1:ImageView/LinearLayout "
                    + "pageindictor2:ImageView/LinearLayout pageindictor3:ImageView/LinearLayout "
                    + "pageindictor4:ImageView/LinearLayout pageindictor5:ImageView/LinearLayout message:TextView "
                    + "progress_parent_layout:View save_progress_bar:ProgressBar",
            "fragment_clip clip_video_holder:View clip_parent_layout:View "
                    + "clip_video_list:RecyclerView/RelativeLayout toolbar_title_clip:TextView done_clip:View "
                    + "back_clip:View toolbar_clip:ViewGroup pull_layout:View pull_button:ImageView "
                    + "seek_bar_clip:CustomSeekBar player_total_time_textview:TextView "
                    + "player_current_time_textview:TextView",
            "fragment_converter close_button:ImageButton textview_progress_value:TextView message:TextView "
                    + "progress_parent_layout:View save_progress_bar:ProgressBar",
            "fragment_dzrecommended videoViewLayout:RelativeLayout video_thumbnail:ImageView "
                    + "play_pause:ImageButton recommended_video_recycler:RecyclerView progress_bar:ProgressBar "
                    + "textureView:TextureView explanatory_text:TextView recommended_video_title:TextView "
                    + "seekBar:SeekBar video_duration:TextView current_duration:TextView",
            "fragment_effects_player buffer_progressbar:ProgressBar cameraPreview_surfaceView:GLSurfaceView",
            "fragment_filter_grid grid_potrait:GridView",
            "fragment_live_preview live_preview_view:LivePreviewScrollableView "
                    + "live_preview_grid_view:GridView live_preview_scroll_view:ScrollView",
            "fragment_music_list music_list:RecyclerView",
            "fragment_my_videos my_videos_recycler_view:RecyclerView my_videos_no_vid_text:TextView "
                    + "my_videos_no_vid_layout:View",
            "fragment_permission_deny permission_title:TextView permission_description:TextView "
                    + "permission_turn_on:TextView",
            "fragment_player player_bottom_bar:View theme_text_view:ImageButton volume_controller_layout:View "
                    + "theme_filter_layout:ViewGroup option_layout:LinearLayout filtertheme_text:TextView "
                    + "seek_bar_music_control:DZVerticalSeekbar select_filter_theme_button:ImageButton "
                    + "save_button:TextView back_image_button:ImageButton post_editing:FrameLayout "
                    + "theme_music_fab:FloatingActionButton/ViewGroup theme_button_layout:View toolbar:Toolbar "
                    + "video_filter_options_post:InstantActionRecyclerView "
                    + "ia_selection_view_post:InstantActionSelectionView volume_controller:View",
            "fragment_recorder cameraSurfaceView:CameraSurfaceView",
            "fragment_store_list store_list:RecyclerView",
            "fragment_store_menu progress_bar:ProgressBar store_menu_list:RecyclerView "
                    + "store_menu_cancel:Button",
            "fragment_text render_text:RenderTextView/RelativeLayout text_editing_overlay:View "
                    + "main_selection:RelativeLayout mode_items:RelativeLayout align_items:RelativeLayout "
                    + "font_style_items:RelativeLayout color_picker:LinearLayout mode_alignment:ImageButton "
                    + "mode_font_styles:ImageButton mode_color_picker:ImageButton done_keyboard_text:View "
                    + "done_button_text:View align_left:ImageButton align_center:ImageButton align_right:ImageButton "
                    + "font_style_items_recycler_view:RecyclerView button_holder:FrameLayout delete_text:ImageButton "
                    + "scale_rotate_text:ImageButton button_holder_touch:FrameLayout "
                    + "scale_rotate_text_touch:ImageButton toolbar_text:Toolbar back_button_text:ImageButton "
                    + "play_pause_text:ImageButton toolbar_text_textview:TextView",
            "fragment_theme_grid theme_grid_potrait:GridView",
            "fragment_video_preview gallery_delete:ImageButton gallery_edit:View toolbar_preview_back:View "
                    + "my_vid_preview_img:ImageView my_vid_video_preview:VideoView preview_progress:ProgressBar "
                    + "my_vid_video_click:View seekBar:AppCompatSeekBar preview_play_pause:ImageView "
                    + "duration_text:TextView current_duration_text:TextView preview_share_list:RecyclerView",
            "fragment_welcome_screen_camera chaplinButton:View ScifiButton:View eight_mmButton:View "
                    + "hauntedButton:View welcome_to_vizmato:TextView textView3:TextView "
                    + "onboarding_permission_layout:RelativeLayout permission_button:Button "
                    + "welcome_fade_overlay_camera:View welcome_camera_progress:View welcome_chaplin_text:TextView "
                    + "welcome_scifi_text:TextView welcome_8mm_text:TextView welcome_haunted_text:TextView "
                    + "welcome_camera_try_them_layout:View/ViewGroup welcome_camera_try_them_text:TextView "
                    + "cameraViewContainer:ViewGroup",
            "fragment_welcome_screen_fragment_last lets_start:Button imageView:ImageView textView3:TextView "
                    + "textView2:TextView welcome_fade_overlay_last:View",
            "fragment_welcome_screen_player pulseButton:View colorButton:View mirrorButton:View "
                    + "fluidicButton:View welcome_to_vizmato:TextView textView3:TextView "
                    + "welcome_fade_overlay_player:View welcome_player_try_them_layout:View/ViewGroup "
                    + "welcome_player_try_them_text:TextView welcome_color_text:TextView welcome_pulse_text:TextView "
                    + "welcome_fluidic_text:TextView welcome_mirror_text:TextView welcome_color_image:ImageView "
                    + "welcome_pulse_image:ImageView welcome_fluidic_image:ImageView welcome_mirror_image:ImageView "
                    + "postEditingView:ViewGroup",
            "gallery_card no_thumbnail_layout:LinearLayout select_count:TextView no_thumbnail_text:TextView "
                    + "thumbnail_img:ImageView card_base:FrameLayout/FrameLayout thumbnail_border:ImageView "
                    + "duration:TextView selectedOverlay:ImageView gallery_card_layout:FrameLayout "
                    + "selection_tick:ImageView",
            "intermediate_player converter_progress_layout:ViewGroup camera:TextView edit:TextView "
                    + "play_pause:ImageButton duration_text:TextView current_duration_text:TextView "
                    + "seekBar:AppCompatSeekBar dummy_img:ImageView video_player_view:VideoView "
                    + "save_progress_bar:ProgressBar preview_toolbar:Toolbar",
            "item_main parent_container:View parent_main:View cut_header:FrameLayout/FrameLayout "
                    + "cut_button:View delete_clip_left:ImageButton delete_clip_right:ImageButton knob_slider:View "
                    + "delete_button:ImageView thumbnail_container:LinearLayout overlay:DZRecyclerOverlay",
            "item_my_videos my_vid_no_thumbnail_layout:ViewGroup my_vid_no_thumbnail_text:TextView "
                    + "my_videos_thumb:ImageView my_videos_time:TextView my_videos_click_layout:View my_vid_share:View "
                    + "my_vid_edit:View my_vid_delete:View",
            "library_activity converter_progress_layout:ViewGroup container:CustomViewPager "
                    + "slider_layout:LinearLayout lib_placeholder_layout:LinearLayout placeholder_text:TextView "
                    + "toolbar_layout:AppBarLayout libraryFrameLayout:FrameLayout camera_fab:FloatingActionButton "
                    + "recommended_view:FrameLayout library_toolbar:LinearLayout toolbar_library:LinearLayout "
                    + "overlay_myvideo:FrameLayout overlay_mygallery:FrameLayout myvideo_img:ImageView "
                    + "mygallery_img:ImageView myvideo_selection:FrameLayout mygallery_selection:FrameLayout "
                    + "myvideo_notifcation:Button mygallery_nofification:Button myvideo_text:TextView "
                    + "mygallery_text:TextView toolbar:Toolbar select_video:TextView my_videos_button:TextView "
                    + "gallery_button:TextView recommended_button:Button view1:View view2:View view3:View "
                    + "library_permission_view:FrameLayout drawer_layout:DrawerLayout root_layout:CoordinatorLayout",
            "library_share listView1:RecyclerView",
            "list_group lblListHeader:TextView",
            "list_item toggle_switch:Switch lblListItem:TextView",
            "music_controller_layout player_seek_bar:AppCompatSeekBar play_pause_button:ImageButton "
                    + "previous_track:ImageButton track_title:TextView end_time:TextView start_time:TextView "
                    + "no_music_track:ImageButton next_track:ImageButton",
            "music_viztunes_genre_card_item music_first_genre_name:TextView music_second_genre_name:TextView "
                    + "music_first_genre_holder:View music_second_genre_holder:View music_first_genre_background:View "
                    + "music_second_genre_background:View",
            "music_viztunes_genre_item music_genre_item_title:TextView "
                    + "music_genre_item_parent_layout:RelativeLayout music_genre_item_duration:TextView "
                    + "music_genre_item_card_view:CardView/RelativeLayout music_genre_item_anim:ImageView "
                    + "music_genre_item_status:ImageView music_genre_item_progress:ProgressBar "
                    + "music_genre_item_determinate:DeterminateCircularProgressBar",
            "music_viztunes_header_item music_header_title:TextView",
            "navlist_layout nav_base:LinearLayout listItem:TextView nav_img:ImageView",
            "rate_screen ratingbar:RatingBar btnok:Button btncncel:Button ratingtext:TextView "
                    + "topbar_text:TextView",
            "recommended_fragment recommended_video_progress_determinate:DeterminateCircularProgressBar "
                    + "cancel:ImageView",
            "recommened_video_single_layout grid_image:ImageView card_base:FrameLayout/FrameLayout "
                    + "thumbnail_border:ImageView selection_tick:ImageView duration:TextView "
                    + "gallery_item_selected:ImageView",
            "saving_video_single_page saving_pager_caption:TextView saving_pager_img:ImageView "
                    + "saving_pager_description:TextView",
            "selected_tag_row tag_name_text:TextView close_selection:ImageView",
            "share_list share_label:TextView share_icon:ImageView parent_share:LinearLayout "
                    + "share_app_background:FrameLayout",
            "single_grid grid_text:TextView/FrameLayout grid_image:ImageView parent:FrameLayout/FrameLayout "
                    + "grid_tick:ImageView live_preview_download_status:View",
            "single_ia_layout filter_item_holder:View filter_name:TextView/RelativeLayout "
                    + "filter_image:ImageView/RelativeLayout effects_progress_indeterminate:ProgressBar "
                    + "effects_progress_determinate:DeterminateCircularProgressBar effects_download_status:View",
            "single_theme_grid grid_text:TextView/FrameLayout overlay_image:ImageView grid_image:ImageView "
                    + "parent:FrameLayout/FrameLayout grid_tick:ImageView live_preview_progress_overlay:View "
                    + "live_preview_progress_indeterminate:ProgressBar "
                    + "live_preview_progress_determinate:DeterminateCircularProgressBar "
                    + "live_preview_download_status:View",
            "splashscreen_layout videoView:VideoView",
            "store_individual_item product_name:TextView store_item_price_individual:TextView",
            "store_list_item calender_layout:FrameLayout days_left:TextView store_item_title:TextView "
                    + "store_item_price:TextView store_item_holder:View root_layout:FrameLayout store_image:ImageView "
                    + "store_item_description:TextView frame_image:ImageView",
            "store_menu_item_individual store_item_title:TextView store_item_price:TextView "
                    + "store_item_holder:View root_layout:FrameLayout store_image:ImageView "
                    + "store_item_description:TextView frame_image:ImageView",
            "text_fonts_view image:ImageView relative_layout:RelativeLayout "
                    + "linear_layout:LinearLayout/LinearLayout",
            "theme_filter_layout_postediting them_filter_recyclerview:RecyclerView",
            "theme_filter_single_layout_post_edit grid_image:ImageView grid_music_image:ImageView "
                    + "grid_text:TextView/FrameLayout parent:FrameLayout/FrameLayout "
                    + "theme_filter_progress_indeterminate:ProgressBar theme_filter_progress_overlay:View "
                    + "theme_filter_progress_determinate:DeterminateCircularProgressBar "
                    + "theme_filter_download_status:View",
            "theme_filtergrid_layout tabs:TabLayout fragment_grid_preview_view:LivePreviewTextureView "
                    + "frame_container:FrameLayout",
            "thumbnail_layout_fragment custom_list:HorizontalList overlay:DZFilterOverlayView/FrameLayout "
                    + "timeline_scrubber:ImageView",
            "tooltip_bottom_layout tooltip_text:TextView tooltip_nav_up:ImageView/LinearLayout",
            "tooltip_left_layout tooltip_text:TextView tooltip_nav_up:ImageView/LinearLayout",
            "tooltip_right_layout tooltip_text:TextView tooltip_nav_up:ImageView/LinearLayout",
            "tooltip_top_layout tooltip_text:TextView tooltip_nav_up:ImageView/LinearLayout",
            "viewpager_item share_icon:ImageView parent:LinearLayout icon_1:ImageView parent_1:LinearLayout "
                    + "icon_2:ImageView parent_2:LinearLayout icon_3:ImageView parent_3:LinearLayout",
            "webview_fragment web_view_action_bar:RelativeLayout back_button_web_view:View web_view:WebView "
                    + "webview_progress_layout:RelativeLayout webview_progress_bar:ProgressBar",
            "wheel_filter_view wheel_view:WheelView"
    };

    /** Where the simple class names of the table are looked up, in this order. */
    private static final String[] PACKAGES = {
            "android.support.v7.widget.", "android.support.v4.view.", "android.support.v4.widget.",
            "android.support.design.widget.", "android.widget.", "android.view.", "android.webkit.",
            "android.opengl.", "com.fennezo.editor.videostar.customui.",
            "com.fennezo.editor.videostar.customui.customSeekBar.", "com.fennezo.editor.videostar.customui.text.",
            "com.fennezo.editor.videostar.customui.wheel_view.", "com.fennezo.editor.videostar.opengl.",
            "com.fennezo.editor.videostar_framework.videocreation.", "com.fennezo.editor.videostar."
    };

    /**
     * Resolves a class name from the table by appending it to each prefix of PACKAGES in turn and
     * returning the first class that loads. Order matters where a simple name exists in more than
     * one package: Toolbar, for example, resolves to android.support.v7.widget.Toolbar whenever
     * that class is present, because that prefix is tried before android.widget. A name with dots,
     * such as floatingactionmenu.FloatingActionMenu, is appended the same way, so it names a class
     * in a subpackage of one of the prefixes.
     */
    private static Class<?> viewClass(String name) {
        // The full name is built by plain concatenation, which works because every prefix in
        // PACKAGES ends with a dot; Class.forName also initialises the class it loads.
        for (String prefix : PACKAGES) {
            try {
                // A ClassNotFoundException here only means this prefix is the wrong one; the catch
                // moves on to the next, so a name matched late costs one failed lookup per earlier
                // prefix.
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Reached when no prefix yields a class. The test calls this method outside any catch, so
        // a misspelt or unknown class name in the table ends the test with this exception instead
        // of being collected as a fault.
        throw new IllegalArgumentException("no view class " + name);
    }

    /**
     * Walks the table row by row, inflating each layout once and checking every entry of the row
     * against that one inflated tree. Each problem becomes a line in faults, and the lines from
     * all layouts end up in the same assertion message, so fixing one layout never hides the state
     * of another.
     */
    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() {
        // The plain Application from @Config carries no activity theme, so AppTheme is wrapped
        // around it; without it, attributes the layouts take from the theme would have nothing to
        // resolve against during inflation. R is the app's resource class, in the same package as
        // this test.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The inflater comes from the themed wrapper rather than from the application, so every
        // view it creates gets AppTheme through its context.
        LayoutInflater inflater = LayoutInflater.from(context);
        // One line per problem, each starting with the layout name and a colon; the lines are
        // joined with newlines only at the end.
        List<String> faults = new ArrayList<>();
        // Rows are checked in table order, and a failing row does not stop the rows after it.
        for (String row : LAYOUTS) {
            // Splits on single spaces: part 0 is the layout name and each later part one entry.
            // The concatenated pieces of a row each end with one space before the next piece
            // begins. A doubled space would leave an empty part, whose split yields a one-element
            // array, so view[1] would then throw out of the test. A trailing space at the very end
            // of a row is harmless, because String.split drops trailing empty strings.
            String[] parts = row.split(" ");
            // Rows listed in NEEDS_THE_APPLICATION are skipped before inflation, so their entries,
            // such as wheel_view in wheel_filter_view, are never checked by this test.
            if (NEEDS_THE_APPLICATION.contains(parts[0])) {
                continue;
            }
            // Declared outside the try so the entry loop can use it; the continue in the catch
            // makes sure it is assigned whenever that loop runs.
            View root;
            try {
                // getIdentifier returns 0 for a layout name the app does not define; inflating
                // resource 0 then throws Resources.NotFoundException, a RuntimeException, which
                // the catch below records as a fault for that layout.
                int layout = context.getResources().getIdentifier(parts[0], "layout", context.getPackageName());
                // A throwaway FrameLayout is passed as the parent with attachToRoot false. The
                // layout's own layout_ attributes are therefore read into FrameLayout params, but
                // the view comes back unattached, so the layout's top view has no parent. An entry
                // naming that top view is still found, because findViewById also matches the view
                // it is called on, yet a /Parent check on it would fail.
                root = inflater.inflate(layout, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                // The exception's toString carries its class and message. The try covers only the
                // lookup and inflation, so a layout that fails is reported once and its entries
                // are skipped by the continue.
                faults.add(parts[0] + ": " + e);
                continue;
            }
            // Index 0 is the layout name, so entries start at 1.
            for (int i = 1; i < parts.length; i++) {
                // Splitting on either separator gives two or three parts.
                // center_button_portrait:View/FrameLayout becomes the id center_button_portrait,
                // the class View and the parent class FrameLayout, while
                // main_fab:floatingactionmenu.FloatingActionMenu keeps its dots in the class part.
                String[] view = parts[i].split("[:/]");
                // The id is looked up by name at run time, so an id the app does not define gives
                // 0, the lookup finds nothing, and the entry is reported as missing instead of
                // breaking the test. findViewById searches the inflated tree depth-first and
                // returns the first view carrying that id, so a duplicated id is checked only at
                // its first occurrence.
                View found = root.findViewById(context.getResources().getIdentifier(view[0], "id", context.getPackageName()));
                // isInstance accepts subclasses, so an entry of class View only checks that the id
                // exists, and ImageButton also accepts any subclass of ImageButton. Because ||
                // short-circuits, the class name is resolved only for views that were found: a
                // missing view with a misspelt class name is reported as missing and never reaches
                // the exception in viewClass.
                if (found == null || !viewClass(view[1]).isInstance(found)) {
                    // When the view is missing, found prints as null, giving a line such as
                    // layout: id is null, not a TextView; otherwise the view's own toString
                    // appears.
                    faults.add(parts[0] + ": " + view[0] + " is " + found + ", not a " + view[1]);
                } else if (view.length > 2 && !viewClass(view[2]).isInstance(found.getParent())) {
                    // Reached only when the view itself passed. getParent gives the direct parent
                    // alone, so the entry must name the immediate container, and a null parent
                    // fails isInstance, which is how the unattached top view of a layout would
                    // show up here.
                    faults.add(parts[0] + ": the parent of " + view[0] + " is not a " + view[2]);
                }
            }
        }
        // Comparing the joined faults with the empty string passes only when there are none; on
        // failure, JUnit's message shows the whole list, one fault per line, as the actual value.
        assertEquals("", String.join("\n", faults));
    }
}
