/*
 * Describes one player row: id, name, icon, level, score and the actor that stands for the player
 * on the battlefield. The first constructor serves players in the current battle and resolves
 * their actor. The second only records icon, level, name and score. refreshAvatars re-resolves the
 * actor of every non-local entry in Battlefield.players, and removeById detaches the actor from
 * the entry with a given id.
 */
package unnamed;

public final class PlayerEntry
{

    public int id;

    public int level;

    public short iconId;

    public String displayName;

    public boolean isLocal;

    public Actor avatar;

    public int score;

    public PlayerEntry(int id, byte iconType, String displayName, boolean isLocal)
    {
        this.id = id;
        this.isLocal = isLocal;
        // Icon types 0..6 map to fixed sprite ids; any other type leaves iconId at 0.
        switch (iconType){
        case 0: 
            this.iconId = 647;
            break;

        case 1: 
            this.iconId = 1182;
            break;

        case 2: 
            this.iconId = 1181;
            break;

        case 3: 
            this.iconId = 643;
            break;

        case 4: 
            this.iconId = 645;
            break;

        case 5: 
            this.iconId = 676;
            break;

        case 6: 
            this.iconId = 1119;
            break;
        }
        this.displayName = displayName;
        // A matching id takes the local actor directly; any other id is looked up on the
        // battlefield.
        if (id == Actor.getInstance().id){
            this.avatar = Actor.getInstance();
        } else{
            this.avatar = Battlefield.findActor(id);
        }
    }

    /**
     * No actor is attached here, and id stays 0.
     */
    public PlayerEntry(byte iconType, int level, String displayName, int score)
    {
        switch (iconType){
        case 0: 
            this.iconId = 647;
            break;

        case 1: 
            this.iconId = 1182;
            break;

        case 2: 
            this.iconId = 1181;
            break;

        case 3: 
            this.iconId = 643;
            break;

        case 4: 
            this.iconId = 645;
            break;

        case 5: 
            this.iconId = 676;
            break;

        case 6: 
            this.iconId = 1119;
            break;
        }
        this.displayName = displayName;
        this.level = level;
        this.score = score;
    }

    public static void refreshAvatars()
    {
        for (int index = 0; index < Battlefield.players.size(); index++){
            PlayerEntry player;
            // The local player's entry is skipped, so its avatar is left as it was.
            if ((player = (PlayerEntry)Battlefield.players.elementAt(index)).id != Actor.getInstance().id){
                player.avatar = Battlefield.findActor(player.id);
            }
        }
    }

    public static void removeById(int id)
    {
        for (int index = 0; index < Battlefield.players.size(); index++){
            PlayerEntry player;
            // Only the first entry with this id is changed, and it stays in the list with a null
            // avatar.
            if ((player = (PlayerEntry)Battlefield.players.elementAt(index)).id == id){
                player.avatar = null;
                return;
            }
        }
    }
}
