/*
 * Orders SortModel items by their sort letters with String.compareTo, placing every "#" item after
 * all others and treating two "#" items as equal.
 */
package com.mivanix.maiche.view;

import com.mivanix.maiche.bean.SortModel;

import java.util.Comparator;

	/**
	 * 按拼音首字母排序，"#"排在最后
	 */
	public class PinyinComparator implements Comparator<SortModel> {

		public int compare(SortModel o1, SortModel o2) {
			if (o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
				return 0;
			} else if (o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}
