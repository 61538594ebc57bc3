package test.mythology;

/**
 * One row of a story list: picture name, story name, read flag and read time in minutes.
 */
public class Recipe {
	String img, name;
	int flag, time;

	public Recipe(String img, String name, int flag) {
		this.img = img;
		this.name = name;
		this.flag = flag;
	}

	public Recipe(String img, String name, int flag, int time) {
		this(img, name, flag);
		this.time = time;
	}
}
