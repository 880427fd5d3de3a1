package com.alravo.core.segment;

import java.util.regex.Pattern;

import unnamed.StringExtensions;
import unnamed.StringSearch;

public final class StrictHlsSegmentIdGenerator implements HlsSegmentIdGenerator {
    @Override
    public String onSegmentId(String level,
                              long sn,
                              String urlString,
                              String property) {
        String urlWithoutQuery = StringSearch.contains(urlString, "?", false) ?
                urlString.substring(0, StringSearch.indexOf(urlString, '?', 0, 6)) : urlString;
        if (StringExtensions.startsWith(urlString, "http", false)) {
            Pattern regex = Pattern.compile("(http|https):\\/\\/");
            urlWithoutQuery = regex.matcher(urlWithoutQuery).replaceFirst("");
        }
        if (property != null) {
            urlWithoutQuery = urlWithoutQuery + '|' + property;
        }
        return urlWithoutQuery;
    }
}
