/*
 * Stand-in for the maker's frameworks library, not served by any registry: the payload of one
 * statistics record (what a module reports: a post viewed, a like, ...). Implementations are plain
 * beans that fastjson turns into JSON.
 */
package com.melsatra.insta360.frameworks.statistics;

public interface IStatisticsData {
}
