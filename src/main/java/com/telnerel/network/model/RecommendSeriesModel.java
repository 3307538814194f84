package com.telnerel.network.model;

public class RecommendSeriesModel extends SeriesListModel {
}
