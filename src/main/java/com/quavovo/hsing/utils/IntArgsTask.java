/*
 * Runnable that holds three ints and forwards them, in constructor order, to
 * ActivityListUtils.fetchActivityList.
 */
package com.quavovo.hsing.utils;

final class IntArgsTask implements Runnable {
	final int first;
	final int second;
	final int third;
	
	IntArgsTask(int type, int user1, int user2) {
		first = type;
		second = user1;
		third = user2;
	}

	@Override
	public void run() {
		ActivityListUtils.fetchActivityList(first, second, third);
	}
	
}
