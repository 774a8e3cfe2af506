/*
 * Holds the data behind one line chart: an int date plus three lists of LineChartBean points, for
 * running water, drinking water and score. It only stores and returns values, so each list stays
 * null until its setter runs.
 */
package com.pelralia.bolebao.domain;

import java.util.List;

//网络统计图——折线图用的
public class ChartInfobean {
		private int date;
		//此运水量非彼运水量
		private List<LineChartBean> runningwaterlist;
		//饮用水量
		private List<LineChartBean> drinkwaterlist;
		//评分
		private List<LineChartBean> scorelist;


		public int getDate() {
			return date;
		}

		public void setDate(int date) {
			this.date = date;
		}

		/**
		 * Returns the stored list reference itself, so any change the caller makes to the list is
		 * also seen through this bean.
		 */
		public List<LineChartBean> getRunningwaterlist() {
			return runningwaterlist;
		}

		public void setRunningwaterlist(List<LineChartBean> runningwaterlist) {
			this.runningwaterlist = runningwaterlist;
		}

		public List<LineChartBean> getDrinkwaterlist() {
			return drinkwaterlist;
		}

		public void setDrinkwaterlist(List<LineChartBean> drinkwaterlist) {
			this.drinkwaterlist = drinkwaterlist;
		}

		public List<LineChartBean> getScorelist() {
			return scorelist;
		}

		public void setScorelist(List<LineChartBean> scorelist) {
			this.scorelist = scorelist;
		}
		
		
}
