/*
 * Lists the command names a creative's script can send, each constant holding its exact name.
 * fromValue turns a received name back into its constant by scanning the constants in declaration
 * order.
 */
package com.dorvero.android.ads.common.web.mraid;

enum MraidCommand {
  CLOSE("close"), EXPAND("expand"), USECUSTOMCLOSE("usecustomclose"), OPEN("open"), RESIZE("resize"), GET_RESIZE_PROPERTIES(
      "getResizeProperties"), GET_EXPAND_PROPERTIES("getExpandProperties"), SET_RESIZE_PROPERTIES(
      "setResizeProperties"), SET_EXPAND_PROPERTIES("setExpandProperties"), SET_ORIENTATION_PROPERTIES(
      "setOrientationProperties"), GET_ORIENTATION_PROPERTIES("getOrientationProperties")
      ,GET_PLACEMENT_TYPE("getPlacementType"), PLAY_VIDEO("playVideo"), STORE_PICTURE("storePicture"),
      GET_CURRENT_POSITION(
      "getCurrentPosition"), GET_DEFAULT_POSITION("getDefaultPosition"), GET_MAX_SIZE("getMaxSize"), SUPPORTS("supports"), GET_SCREEN_SIZE(
      "getScreenSize"), CREATE_CALENDAR_EVENT("createCalendarEvent"), UNSPECIFIED("");

  String value = null;

  private MraidCommand(String value) {
    this.value = value;
  }

  // Looks up the command by its script name; unknown names map to UNSPECIFIED.
  static MraidCommand fromValue(String value) {
    for (MraidCommand command : values()) {
      // Matching uses String.equals, so it is case-sensitive: "Expand" matches nothing and yields
      // UNSPECIFIED, and so does a null value.
      if (command.value.equals(value)) {
        return command;
      }
    }
    return UNSPECIFIED;
  }
}
