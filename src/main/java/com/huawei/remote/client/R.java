package com.huawei.remote.client;

/**
 * The resource configuration information.
 * 
 */
public final class R {

	/**
	 * The style configuration information.
	 * 
	 */
	public static final class styleable {

		/**
		 * The checked identification.
		 */
		public static final int CheckButton_checked = 0;

		/**
		 * pointwidth identification.
		 */
		public static final int TouchPoint_pointWidth = 0;

		/**
		 * The point height identification.
		 */
		public static final int TouchPoint_pointHeight = 1;

		/**
		 * The integer type array used to store CheckButton_checked attributes.
		 */
		public static final int[] CheckButton = { 0x7f01001e };

		/**
		 * The integer type array used to store TouchPoint attributes.
		 */
		public static final int[] TouchPoint = { 0x7f01001f, 0x7f010020 };
	}

	/**
	 * The style configuration information.
	 * 
	 */
	public static final class style {
		
		/**
		 * The identify the popupanimation.
		 */
		public static final int PopupAnimation = 0x7f0c0001;
		
		/**
		 * The identify the divider.
		 */
		public static final int divider = 0x7f0c000e;
		
		/**
		 * The identify the tvbuttons.
		 */
		public static final int tvButtons = 0x7f0c000d;
	}

	/**
	 * The string configuration information.
	 * 
	 */
	public static final class string {

		/**
		 * The remote application name identification.
		 */
		public static final int remote_app_name = 0x7f0602ca;

		/**
		 * The touch remote hint identification.
		 */
		public static final int remote_touch_hint = 0x7f0602d4;
		/**
		 * The remote back identification.
		 */
		public static final int remote_back = 0x7f0602d5;

		/**
		 * The change mode text identification.
		 */
		public static final int remote_change_mode_txt = 0x7f0602d6;

		/**
		 * The keyboard text identification.
		 */
		public static final int remote_keyboard_mode_txt = 0x7f0602d7;

		/**
		 * The mouse mode text identification.
		 */
		public static final int remote_mouse_mode_txt = 0x7f0602d8;

		/**
		 * The touch mode text identification.
		 */
		public static final int remote_touch_mode_txt = 0x7f0602d9;

		/**
		 * The search failed identification.
		 */
		public static final int remote_controller_search_fail = 0x7f0602cc;

		/**
		 * The search success identification.
		 */
		public static final int remote_controller_search_success = 0x7f0602cd;

		/**
		 * The searching identification.
		 */
		public static final int remote_controller_searching = 0x7f0602cb;

		/**
		 * The connection failed identification.
		 */
		public static final int remote_controller_connect_fail = 0x7f0602cf;

		/**
		 * The connection is connectting identification.
		 */
		public static final int remote_controller_connecting = 0x7f0602ce;

		/**
		 * The twice action back identification.
		 */
		public static final int remote_twice_action_back = 0x7f0602d3;

		/**
		 * The twice action exit identification.
		 */
		public static final int remote_twice_action_exit = 0x7f0602d2;

		/**
		 * Disconnet from the gateway identification.
		 */
		public static final int remote_controller_disconnected = 0x7f0602d1;

		/**
		 * The no wifi identification.
		 */
		public static final int remote_controller_no_wifi = 0x7f0602d0;
	}

	/**
	 * The layout configuration information.
	 * 
	 */
	public static final class layout {

		/**
		 * The main layout identification.
		 */
		public static final int remote_main = 0x7f0300a3;

		/**
		 * The remote controller identification.
		 */
		public static final int remote_controller = 0x7f0300a0;
		
		/**
		 * The touch remote identification.
		 */
		public static final int remote_touch = 0x7f0300a4;
		
		/**
		 * The choose mode identification.
		 */
		public static final int romate_choose_mode = 0x7f0300a5;

		/**
		 * The remote gateway list display identification.
		 */
		public static final int remote_gateway_list = 0x7f0300a1;

		/**
		 * The remote gateway list items display identification.
		 */
		public static final int remote_gateway_list_item = 0x7f0300a2;
	}

	/**
	 * The id configuration information.
	 * 
	 */
	public static final class id {

		/**
		 * The title layout identification.
		 */
		public static final int remote_title_layout = 0x7f080372;
		/**
		 * The layout controller identification.
		 */
		public static final int remote_layController = 0x7f080371;

		/**
		 * The remote home button identification.
		 */
		public static final int remote_home_btn = 0x7f080373;

		/**
		 * The tartget device identification.
		 */
		public static final int remote_devices_img = 0x7f080374;

		/**
		 * The connection device information identification
		 */
		public static final int remote_devices_info = 0x7f080375;

		/**
		 * The connection information textview identification.
		 */
		public static final int remote_devices_info_tv = 0x7f080376;

		/**
		 * The connection information ImageView identification.
		 */
		public static final int remote_devices_info_iv = 0x7f080377;

		/**
		 * The identification used to identify the controller whether to search
		 * the connected devices.
		 */
		public static final int remote_iv_lightalert = 0x7f080379;

		/**
		 * The identification used to switch the mode.
		 */
		public static final int remote_switch_mode_btn = 0x7f080378;

		/**
		 * The TV home button identification.
		 */
		public static final int remote_tv_home_btn = 0x7f08037a;

		/**
		 * The TV menu buttons identification.
		 */
		public static final int remote_tv_menu_btn = 0x7f08037b;

		/**
		 * The buttons that the TV's volume down identification.
		 */
		public static final int remote_tv_volumedown_btn = 0x7f08037c;

		/**
		 * The buttons that the TV's volume up identification.
		 */
		public static final int remote_tv_volumeup_btn = 0x7f08037d;

		/**
		 * The TV return button identification.
		 */
		public static final int remote_tv_back_btn = 0x7f080380;

		/**
		 * The The background of mouse identification.
		 */
		public static final int remote_mouse_bg = 0x7f08037f;

		/**
		 * The direction region of keyboard identification.
		 */
		public static final int remote_region_tv_keyboard = 0x7f08037e;

		/**
		 * The mobile controller's list of device identification.
		 */
		public static final int remote_dmr_list = 0x7f080381;

		/**
		 * The icon image that already selected.
		 */
		public static final int remote_gateway_iv_check = 0x7f080382;

		/**
		 * The text of TV devices identification.
		 */
		public static final int remote_gateway_tv_device = 0x7f080383;

		/**
		 * The touch background .
		 */
		public static final int remote_touch_stub = 0x7f080384;

		/**
		 * The touch gesture background.
		 */
		public static final int remote_touch_tracker = 0x7f080385;

		/**
		 * This identification used to identify the gesture goes to the left
		 * animation.
		 */
		public static final int remote_touch_track_left = 0x7f080386;

		/**
		 * The identification used to identify the gesture goes up animation.
		 */
		public static final int remote_touch_track_up = 0x7f080387;

		/**
		 * The identification used to identify the gesture to the right.
		 */
		public static final int remote_touch_track_right = 0x7f080388;

		/**
		 * This identification used to identify the gesture goes to the down animation.
		 */
		public static final int remote_touch_track_down = 0x7f080389;
		
		/**
		 * The prompt information identification of touch.
		 */
		public static final int remote_touch_hint = 0x7f08038a;
	
		/**
		 * The identification of touch gesture of cursor.
		 */
		public static final int remote_touch_point = 0x7f08038b;
	
		/**
		 * The identification of the gesture cursor.
		 */
		public static final int remote_touch_gesture_cursor = 0x7f08038c;
		
		/**
		 * The mobile controller keyboard mode selection item identification.
		 */
		public static final int remote_mode_list_ll_keyboard = 0x7f08038d;
		
		/**
		 * The mobile controller keyboard mode icon identification.
		 */
		public static final int remote_mode_list_iv_keyboard = 0x7f08038e;
		
		/**
		 * This identification for the mobile controller mouse remote control mode.
		 */
		public static final int remote_mode_list_ll_mouse = 0x7f08038f;
		
		/**
		 * The mobile controller for mouse control mode icon identification.
		 */
		public static final int remote_mode_list_iv_mouse = 0x7f080390;
		
		/**
		 * The identification used to identify the mobile controller touch mode.
		 */
		public static final int remote_mode_list_ll_touch = 0x7f080391;
		
		/**
		 * The identification used to identify the mobile controller touch mode icon.
		 */
		public static final int remote_mode_list_iv_touch = 0x7f080392;
	}

	/**
	 * The drawable configuration information.
	 * 
	 */
	public static final class drawable {

		/**
		 * The background of the application identification.
		 */
		public static final int remote_bg = 0x7f020186;

		/**
		 * The main bottom selector identification.
		 */
		public static final int remote_bar_btn_selector = 0x7f020180;

		/**
		 * The mode of pressed icon identification.
		 */
		public static final int remote_bar_btn_pressed = 0x7f02017f;

		/**
		 * The mode icon of closed identification.
		 */
		public static final int remote_bar_btn_device_off = 0x7f02017d;

		/**
		 * The mode icon of open identification.
		 */
		public static final int remote_bar_btn_device_on = 0x7f02017e;

		/**
		 * The devices of TV identification.
		 */
		public static final int remote_bar_devices_arrow = 0x7f020181;

		/**
		 * The home button of normal identification.
		 */
		public static final int remote_bar_home_normal = 0x7f020182;

		/**
		 * This identification used to identify the keyboard mode of switch
		 * mode dialog.
		 */
		public static final int remote_bar_mode_keyboard = 0x7f020183;

		/**
		 * The icon of mouse mode identification.
		 */
		public static final int remote_bar_mode_mouse = 0x7f020184;

		/**
		 * This identification is used to identify the touch control mode.
		 */
		public static final int remote_bar_mode_touch = 0x7f020185;

		/**
		 * The scanned list of devices icon selection box identification.
		 */
		public static final int remote_box_name_selector = 0x7f020187;

		/**
		 * The popup dialog background identification.
		 */
		public static final int remote_choose_mode_bg = 0x7f020188;

		/**
		 * The checked devices list items identification.
		 */
		public static final int remote_devices_checked = 0x7f020189;

		/**
		 * The scanned list of devices icon identification.
		 */
		public static final int remote_devices_img_selector = 0x7f02018a;

		/**
		 * The background of devices list identification.
		 */
		public static final int remote_devices_list_bg = 0x7f02018b;

		/**
		 * The devices of list items identification.
		 */
		public static final int remote_devices_list_divider = 0x7f02018c;

		/**
		 * The application icon identification.
		 */
		public static final int remote_icon = 0x7f02018d;

		/**
		 * The background icon of keyboard identification.
		 */
		public static final int remote_keyboard_bg = 0x7f02018e;

		/**
		 * The direction selection region of keyboard may be identification.
		 */
		public static final int remote_keyboard_direction_region = 0x7f020192;

		/**
		 * The OK icon of keyboard identification.
		 */
		public static final int remote_keyboard_direction_ok_pressed = 0x7f020191;

		/**
		 * The down arrow identification.
		 */
		public static final int remote_keyboard_direction_down_pressed = 0x7f02018f;

		/**
		 * The left arrow icon identification.
		 */
		public static final int remote_keyboard_direction_left_pressed = 0x7f020190;

		/**
		 * The right arrow icon identification.
		 */
		public static final int remote_keyboard_direction_right_pressed = 0x7f020193;

		/**
		 * The up arrow icon identification.
		 */
		public static final int remote_keyboard_direction_up_pressed = 0x7f020194;

		/**
		 * The lighted identification.
		 */
		public static final int remote_light = 0x7f020195;

		/**
		 * The blue light on icon identification.
		 */
		public static final int remote_mode_ic_checked = 0x7f020196;

		/**
		 * The keyboard mode of icons identification.
		 */
		public static final int remote_mode_ic_keyboard = 0x7f020197;

		/**
		 * The mouse mode of icon identification.
		 */
		public static final int remote_mode_ic_mouse = 0x7f020198;

		/**
		 * The touch mode of icon identification.
		 */
		public static final int remote_mode_ic_touch = 0x7f020199;

		/**
		 * The blue light off icon identification.
		 */
		public static final int remote_mode_ic_unchecked = 0x7f02019a;

		/**
		 * The switch mode icon selection identification.
		 */
		public static final int remote_mode_item_bg_selector = 0x7f02019b;

		/**
		 * The icon selection of light shape identification.
		 */
		public static final int remote_mode_item_bg_selector_shape = 0x7f02019c;

		/**
		 * This identification used to identify mouse background image.
		 */
		public static final int remote_mouse_bg = 0x7f02019d;

		/**
		 * The down arrow icon identification.
		 */
		public static final int remote_touch_arrow_down = 0x7f02019e;

		/**
		 * The left arrow icon identification.
		 */
		public static final int remote_touch_arrow_left = 0x7f02019f;

		/**
		 * The right icon arrow identification.
		 */
		public static final int remote_touch_arrow_right = 0x7f0201a0;

		/**
		 * The identification of the up arrow icon.
		 */
		public static final int remote_touch_arrow_up = 0x7f0201a1;
		
		/**
		 * The identification of touch action.
		 */
		public static final int remote_touch_point = 0x7f0201a2;
		
		/**
		 * The identification used to identify TV home key normal icon.
		 */
		public static final int remote_tv_home_normal = 0x7f0201a7;
		
		/**
		 * This identification used to identify TV home main keys are pressed
		 * icon.
		 */
		public static final int remote_tv_home_pressed = 0x7f0201a8;
		
		/**
		 * This identification used to identify TV menu button normal icons.
		 */
		public static final int remote_tv_menu_normal = 0x7f0201aa;
		
		/**
		 * This identification used to identify TV menu key is pressed icon.
		 */
		public static final int remote_tv_menu_pressed = 0x7f0201ab;
		
		/**
		 * The key selector of TV home identification.
		 */
		public static final int remote_tv_home_btn_selector = 0x7f0201a6;
		
		/**
		 * The icon selection of menu buttons identification.
		 */
		public static final int remote_tv_menu_btn_selector = 0x7f0201a9;
		
		/**
		 * The identification of the normal icon that TV volume down button.
		 */
		public static final int remote_tv_volume_down_normal = 0x7f0201ae;
		
		/**
		 * Identification of volume down icon that using the volume down key when we press TV.
		 */
		public static final int remote_tv_volume_down_pressed = 0x7f0201af;
		
		/**
		 * This identification used to identify TV normal icon of the volume up button.
		 */
		public static final int remote_tv_volume_up_normal = 0x7f0201b0;
		
		/**
		 * The key identification of TV icon by pressing the volume up key.
		 */
		public static final int remote_tv_volume_up_pressed = 0x7f0201b1;
		
		/**
		 * This identification is selected by the TV key back key.
		 */
		public static final int remote_tv_back_btn_selector = 0x7f0201a3;
		
		/**
		 * the TV normal icon for return button.
		 */
		public static final int remote_tv_back_normal = 0x7f0201a4;
		
		/**
		 * The TV return button when we press the identification.
		 */
		public static final int remote_tv_back_pressed = 0x7f0201a5;
		
		/**
		 * This identification is selected by the TV key volume down button.
		 */
		public static final int remote_tv_val_down_btn_selector = 0x7f0201ac;
		
		/**
		 * This identification is selected by the TV key volume up button.
		 */
		public static final int remote_tv_val_up_btn_selector = 0x7f0201ad;
	}

	/**
	 * The dimension configuration information.
	 * 
	 */
	public static final class dimen {

		/**
		 * The general TV remote highly in the upper left corner of the top
		 * button.
		 */
		public static final int main_topbar_height = 0x7f0a0059;

		/**
		 * The general TV remote top buttons width in the upper left corner.
		 */
		public static final int main_topbar_item_width = 0x7f0a005a;

		/**
		 * The buttons of the top left corner of the TV remote high.
		 */
		public static final int main_topbar_item_height = 0x7f0a005b;

		/**
		 * The horizontal padding of the upper left corner of the TV remote
		 * controller.
		 */
		public static final int main_topbar_item_padding_h = 0x7f0a005c;

		/**
		 * The vertical padding of the top left corner of the TV remote
		 * controller.
		 */
		public static final int main_topbar_item_padding_v = 0x7f0a005d;

		/**
		 * The high of directional keys of top left corner of TV remote.
		 */
		public static final int main_topbar_device_height = 0x7f0a005f;

		/**
		 * The width of directional keys of top left corner of TV remote.
		 */
		public static final int main_topbar_device_width = 0x7f0a005e;

		/**
		 * The padding between the buttons in the upper left corner of the TV
		 * remote.
		 */
		public static final int main_topbar_padding = 0x7f0a0060;

		/**
		 * The text size of top never on the upper left corner of the TV remote.
		 */
		public static final int main_topbar_text_size = 0x7f0a0061;

		/**
		 * The high of lighting that are in the upper right corner of the TV
		 * remote.
		 */
		public static final int main_tv_lighting_height = 0x7f0a0062;

		/**
		 * The width of keyboard that are in the upper right corner of the TV
		 * remote.
		 */
		public static final int main_tv_buttons_width = 0x7f0a0063;

		/**
		 * The high of keyboard that are in the upper right corner of the TV
		 * remote.
		 */
		public static final int main_tv_buttons_height = 0x7f0a0064;

		/**
		 * The top margin of keyboard in the upper right corner of the TV remote.
		 */
		public static final int main_tv_top_buttons_margin_top = 0x7f0a0065;

		/**
		 * The size of keyboard that are in the upper right corner of the TV
		 * remote.
		 */
		public static final int main_keyboard_size = 0x7f0a0066;

		/**
		 * The size of mouse that are in the upper right corner of the TV
		 * remote.
		 */
		public static final int main_mouse_size = 0x7f0a0067;

		/**
		 * The width of touch that are in the upper right corner of the TV
		 * remote.
		 */
		public static final int main_tv_touch_track_width = 0x7f0a0068;

		/**
		 * The high of touch that are in the upper right corner of the TV
		 * remote.
		 */
		public static final int main_tv_touch_track_height = 0x7f0a0069;

		/**
		 * The return button padding of the TV remote bottom.
		 */
		public static final int main_bottom_back = 0x7f0a006b;

		/**
		 * The return button size of the TV remote bottom.
		 */
		public static final int main_bottom_back_size = 0x7f0a006c;

		/**
		 * The return button bottom margin of the TV remote bottom.
		 */
		public static final int main_back_bottom_padding_bottom = 0x7f0a006a;
		
		/**
		 * The connected TV list item height.
		 */
		public static final int devices_list_item_height = 0x7f0a006d;

		/**
		 * The listview item padding.
		 */
		public static final int devices_list_item_padding = 0x7f0a006e;

		/**
		 * The connected list item font size.
		 */
		public static final int devices_list_item_text_size = 0x7f0a006f;
	}

	/**
	 * The color configuration information.
	 * 
	 */
	public static final class color {

		/**
		 * The color of voice search.
		 */
		public static final int remote_speech_color = 0x7f090042;

		/**
		 * The text color selector of the device information.
		 */
		public static final int remote_devices_info_tv_color_selector = 0x7f090058;
		
		/**
		 * The text color selector of the touch hint.
		 */
		public static final int remote_touch_hint_text_color_selector = 0x7f090059;
	}

	/**
	 * The attribute configuration information.
	 * 
	 */
	public static final class attr {

		/**
		 * The button select state setting.
		 */
		public static final int checked = 0x7f01001e;

		/**
		 * Point width.
		 */
		public static final int pointWidth = 0x7f01001f;

		/**
		 * Point height.
		 */
		public static final int pointHeight = 0x7f010020;
	}

	/**
	 * The anim configuration information.
	 * 
	 */
	public static final class anim {

		/**
		 * The popup animation for enter.
		 */
		public static final int remote_popup_enter = 0x7f04000d;

		/**
		 * The popup animation for exit.
		 */
		public static final int remote_popup_exit = 0x7f04000e;

		/**
		 * The smooth hide animation.
		 */
		public static final int remote_smooth_hide = 0x7f04000f;

		/**
		 * The smooth show animation.
		 */
		public static final int remote_smooth_show = 0x7f040010;
		
		/**
		 * The animation when touch moving certain direction.
		 */
		public static final int remote_touch_track_down = 0x7f040011;
		
		/**
		 * The animation when touch moving certain direction.
		 */
		public static final int remote_touch_track_left = 0x7f040012;
		
		/**
		 * The animation when touch moving certain direction.
		 */
		public static final int remote_touch_track_right = 0x7f040013;
		
		/**
		 * The animation when touch moving certain direction.
		 */
		public static final int remote_touch_track_up = 0x7f040014;
	}
}
