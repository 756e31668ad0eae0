package com.cysavik.model;

/**
 * 搜索结果的封装类
 */
public class SearchResult {

    /**
     * 结果的adapter类型，决定怎么显示
     */
    public int search_result_adapter_type;

    /**
     * 部分类型
     */
    public String search_result_part_type;

    /**
     * 部分类型的内容
     */
    public Object search_result_content;
}
