package com.rendaza.sharewiiz.Data;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class Config$2 extends TypeToken<Map<String, String>> {
} // Subclass keeps the generic map type available to Gson at runtime
