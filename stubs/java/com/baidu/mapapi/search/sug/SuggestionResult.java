// Stand-in for the Baidu search SDK's SuggestionResult (the app never asks for suggestions).
package com.baidu.mapapi.search.sug;

public class SuggestionResult {
}
