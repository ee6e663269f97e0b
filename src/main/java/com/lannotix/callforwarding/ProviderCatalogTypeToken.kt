package com.lannotix.callforwarding

import app.callforwarding.Provider
import com.google.gson.reflect.TypeToken

/**
 * Keeps the generic ArrayList<Provider> type of assets/providers.json for Gson.
 */
internal class ProviderCatalogTypeToken : TypeToken<ArrayList<Provider>>()
