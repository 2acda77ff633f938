/**
 * Builds one shop item from a numeric id. The constructor first sets every field to a default,
 * then a switch on the id fills in the name, description lines, price, HP and MP amounts, rank,
 * kind and special flag. decrementUses is the only method, and it counts uses down.
 */
public final class ShopItem {
	public String name;
	public String[] descriptionLines;
	public int id;
	public int kind;
	public int special;
	public int price;
	public int healHp;
	public int healMp;
	public byte uses;
	public byte rank;

	public ShopItem(int itemId) {
		name = null;
		descriptionLines = null;
		id = 0;
		kind = 0;
		special = 0;
		price = 0;
		healHp = 0;
		healMp = 0;
		// Every id starts with uses 1 and rank 9. Ids with no case keep these values, a null name,
		// null description lines and 0 in the other fields.
		uses = 1;
		rank = 9;
		id = itemId;
		switch (itemId) {
		default:
			break;

		// Id 0 gets a non-null name but no description lines.
		case 0:
			name = "";
			descriptionLines = null;
			break;

		case 101:
			name = "\u5C0F\u5976\u74F6";
			descriptionLines = new String[2];
			descriptionLines[0] = "\u56DE\u590D 100 HP";
			descriptionLines[1] = "\u4EF7\u683C\uFF1A10";
			price = 10;
			healHp = 100;
			healMp = 0;
			rank = 9;
			kind = 0;
			special = 0;
			break;

		case 102:
			name = "\u5927\u5976\u74F6";
			descriptionLines = new String[2];
			descriptionLines[0] = "\u56DE\u590D 250 HP";
			descriptionLines[1] = "\u4EF7\u683C\uFF1A25";
			price = 25;
			healHp = 250;
			healMp = 0;
			rank = 5;
			kind = 1;
			special = 0;
			break;

		case 103:
			name = "\u5C0F\u5305\u5B50";
			descriptionLines = new String[2];
			descriptionLines[0] = "\u56DE\u590D 50 MP";
			descriptionLines[1] = "\u4EF7\u683C\uFF1A10";
			price = 10;
			healHp = 0;
			healMp = 50;
			rank = 9;
			kind = 2;
			special = 0;
			break;

		case 104:
			name = "\u5927\u5305\u5B50";
			descriptionLines = new String[2];
			descriptionLines[0] = "\u56DE\u590D 100 MP";
			descriptionLines[1] = "\u4EF7\u683C\uFF1A25";
			price = 25;
			healHp = 0;
			healMp = 100;
			rank = 5;
			kind = 3;
			special = 0;
			break;

		case 105:
			name = "\u7231\u5FC3\u4FBF\u5F53";
			descriptionLines = new String[2];
			descriptionLines[0] = "\u56DE\u590D 200 HP\u300170 MP";
			descriptionLines[1] = "\u4EF7\u683C\uFF1A100";
			price = 100;
			healHp = 200;
			healMp = 70;
			rank = 5;
			kind = 0;
			special = 1;
			break;

		case 106:
			name = "\u8D85\u7EA7\u7231\u5FC3\u4FBF\u5F53";
			descriptionLines = new String[2];
			descriptionLines[0] = "\u751F\u547D\u3001\u6280\u80FD\u70B9\u6570\u5168\u6EE1";
			descriptionLines[1] = "\u4EF7\u683C\uFF1A200";
			price = 200;
			// restores the player completely
			healHp = GameLogic.player.maxEnergy;
			healMp = GameLogic.player.maxStamina;
			rank = 2;
			kind = 1;
			special = 1;
			break;

		case 201:
			name = "\u94F6\u9488";
			// Ids 201 and 202 carry three description lines instead of two, so readers of
			// descriptionLines must go by its length.
			descriptionLines = new String[3];
			descriptionLines[0] = "3\u79D2\u5185\u63095\u952E,\u6BCF\u4E00\u4E0B";
			descriptionLines[1] = "\u5BF9\u654C\u9020\u62107\u70B9\u4F24\u5BB3";
			descriptionLines[2] = "\u4EF7\u683C\uFF1A20";
			price = 20;
			healHp = 0;
			healMp = 0;
			rank = 9;
			kind = 2;
			special = 1;
			break;

		case 202:
			name = "\u91D1\u9488";
			descriptionLines = new String[3];
			descriptionLines[0] = "3\u79D2\u5185\u63095\u952E,\u6BCF\u4E00\u4E0B";
			descriptionLines[1] = "\u5BF9\u654C\u9020\u621015\u70B9\u4F24\u5BB3";
			descriptionLines[2] = "\u4EF7\u683C\uFF1A40";
			price = 40;
			healHp = 0;
			healMp = 0;
			rank = 9;
			kind = 3;
			special = 1;
			break;
		}
	}

	/**
	 * There is no lower bound: from the default 1, one call gives 0 and a second gives -1; as a
	 * byte, the value wraps from -128 to 127.
	 */
	public final void decrementUses() {
		uses--;
	}
}
