package aoki.taka.slideshowEX.explorer;

import aoki.taka.slideshowEX.MyFile;

import java.util.Comparator;

/**
 * Explorer order: by sortNo first (the Picasa root puts its special folders and albums in order
 * with it; plain files keep 0), then folders before files, then by name.
 */
public class ExplorerFileSort implements Comparator<MyFile> {

	public ExplorerFileSort() {
	}

	@Override
	public int compare(MyFile src, MyFile target) {
		if (src.sortNo != target.sortNo) {
			// Ascending sortNo without subtraction, so extreme values cannot overflow.
			return (src.sortNo < target.sortNo) ? -1 : 1;
		}
		// "false" が先なのでフォルダが先頭
		String s = String.valueOf(!src.isDir) + (src.FileName == null ? "" : src.FileName);
		String t = String.valueOf(!target.isDir) + (target.FileName == null ? "" : target.FileName);
		// Plain String order: case-sensitive, upper case before lower case. A null name counts as
		// empty.
		return s.compareTo(t);
	}
}
