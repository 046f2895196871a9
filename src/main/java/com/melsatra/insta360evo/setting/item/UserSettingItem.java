/*
 * Empty settings row type that carries no data. Only its class sets it apart from the other row
 * models.
 */
package com.melsatra.insta360evo.setting.item;

public class UserSettingItem implements SettingItem {
}
