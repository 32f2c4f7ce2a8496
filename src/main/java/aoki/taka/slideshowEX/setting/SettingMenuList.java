/*
 * Subclass of SettingList that adds nothing, so it behaves exactly like it.
 */
package aoki.taka.slideshowEX.setting;

public class SettingMenuList extends SettingList {
}
