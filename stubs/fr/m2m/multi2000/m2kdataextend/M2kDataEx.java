/*
 * Stand-in for the configuration helpers of the outside library, which is not to be had here.
 */
package fr.m2m.multi2000.m2kdataextend;

public final class M2kDataEx {

	private M2kDataEx() {
	}

	/**
	 * Compares dotted version numbers part by part as numbers, a missing part counting as 0.
	 *
	 * @return negative, zero or positive as v1 is older than, the same as or newer than v2
	 */
	public static int compareVersions(String v1, String v2) {
		String[] parts1 = v1.split("\\.");
		String[] parts2 = v2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
			int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
			if (part1 != part2) {
				return Integer.compare(part1, part2);
			}
		}
		return 0;
	}
}
