package com.alravo.core.segment;

import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class StrictHlsSegmentIdGenerator implements HlsSegmentIdGenerator {
    @Override
    public String onSegmentId(String level,
                              long sn,
                              String urlString,
                              String property) {
        String urlWithoutQuery = StringsKt.contains(urlString, "?", false) ?
                urlString.substring(0, StringsKt.indexOf(urlString, '?', 0, false)) : urlString;
        if (StringsKt.startsWith(urlString, "http", false)) {
            Pattern regex = Pattern.compile("(http|https):\\/\\/");
            urlWithoutQuery = regex.matcher(urlWithoutQuery).replaceFirst("");
        }
        if (property != null) {
            urlWithoutQuery = urlWithoutQuery + '|' + property;
        }
        return urlWithoutQuery;
    }
}
