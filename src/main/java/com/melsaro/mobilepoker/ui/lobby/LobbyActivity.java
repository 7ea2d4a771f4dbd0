/*
 * Lobby screen; it only inherits the dialog helper from StockActivity.
 */
package com.melsaro.mobilepoker.ui.lobby;

import com.melsaro.mobilepoker.ui.stockUI.StockActivity;

public class LobbyActivity extends StockActivity {
}
