/*
 * Rolls a random bandit gang when constructed. The constructor fills the public size, origin, base
 * and trick fields from a series of d10 tables, some with nested sub-tables. The three constructor
 * flags each add one to the size roll. Origin must be rolled before trick because two origins bias
 * the trick roll and two others add a second trick. main builds one gang with all modifiers set
 * and prints its base and trick.
 */
package prisarex;

import java.util.Random;

public class GangGenModel {
    public int size;
    public String origin;
    public String base;
    public String trick;
    
    public GangGenModel(boolean tradeRoute, boolean laxEnforcers, boolean recentWar) {
        Random r = new Random();
        // The base roll is 1–10 and the flags add up to 3, so the roll spans 1–13; everything from
        // 10 up lands in the final bracket.
        int roll = r.nextInt(10)+1;
        if(tradeRoute)
            roll++;
        if(laxEnforcers)
            roll++;
        if(recentWar)
            roll++;
        // Brackets give sizes 3–5, 6–15, 16–30, 31–60 or 60–120; for example, all three flags with
        // a base roll of 8 make 11, so the gang has 60 + nextInt(61) members.
        if(roll == 1)
            this.size = 3 + r.nextInt(3);
        else if(roll == 2 || roll == 3)
            this.size = 6 + r.nextInt(10);
        else if(roll >= 4 && roll <= 7)
            this.size = 16 + r.nextInt(15);
        else if(roll == 8 || roll == 9)
            this.size = 31 + r.nextInt(30);
        else
            this.size = 60 + r.nextInt(61);
        
        roll = r.nextInt(10)+1;
        if(roll == 1 || roll == 2)
            this.origin = "Disgruntled Peasants";
        else if(roll >= 3 && roll <= 6)
            this.origin = "Unemployed Ronin/Mercenaries";
        else if(roll == 7)
            this.origin = "Broke Merchants/Smugglers";
        else if(roll == 8 || roll == 9) {
            // A roll of 8 or 9 rerolls on a sub-table of individual leaders.
            roll = r.nextInt(10)+1;
            if(roll == 1 || roll == 2)
                this.origin = "Peasant Agitator";
            else if(roll >= 3 && roll <= 9)
                this.origin = "Ambitious Individual";
            else
                this.origin = "Religious";
        } else {
            // A roll of 10 rerolls on a sub-table of hidden backers.
            roll = r.nextInt(10)+1;
            if(roll >= 1 && roll <= 4)
                this.origin = "Suppressed Religious Sect";
            else if(roll >= 5 && roll <= 6)
                this.origin = "Secretly backed by political faction to use against enemies";
            else if(roll >= 7 && roll <= 9)
                this.origin = "Front for a Dark Cult";
            else
                this.origin = "Operation of a Secret Society";
        }
        
        roll = r.nextInt(10)+1;
        if(roll >= 1 && roll <= 5)
            this.base = "Isolated wilderness camp";
        else if(roll >= 6 && roll <= 7)
            this.base = "Mobile/Ship/Boats";
        else if(roll >= 8 && roll <= 9)
            this.base = "Cowed Village";
        else {
            // A roll of 10 rerolls on a sub-table of unusual bases.
            roll = r.nextInt(10)+1;
            if(roll >= 1 && roll <= 2)
                this.base = "Abandoned Fort";
            else if(roll >= 3 && roll <= 7)
                this.base = "Forgotten Temple";
            else if(roll >= 8 && roll <= 9)
                this.base = "Ghost Town";
            else
                this.base = "Noble's Estate";
        }
        
        roll = r.nextInt(10)+1;
        // For these two origins the trick roll is forced to 10 half the time, so the magic branch
        // comes up with probability 1/2 + 1/2·1/10 = 55%.
        if((this.origin.equals("Suppressed Religious Sect") || this.origin.equals("Front for a Dark Cult")) && r.nextBoolean())
            roll = 10;
        if(roll >= 1 && roll <= 3)
            this.trick = "None";
        else if(roll >= 4 && roll <= 7)
            this.trick = "Highly skilled champion or elite squad of fighters";
        else if(roll == 8)
            this.trick = "Special Weapons/Equipment";
        else if(roll == 9)
            this.trick = "Highly mobile (mounts/secret paths/great at forced marches/whatever)";
        else {
            this.trick = "Magic: ";
            roll = r.nextInt(10)+1;
            if(roll >= 1 && roll <= 4)
                this.trick += "Hedge Wizard/Self-taught Sorcerer";
            else if(roll >= 5 && roll <= 9)
                this.trick += "Heretic Priest/Rogue Shugenja/Crazed Druid";
            else
                this.trick += "Powerful Magic Item (may be the brains behind the operation)";
        }
        
        // These two origins get a second trick from the same table, joined by " and ". The second
        // roll has no forced-magic rule, so the result can read, for example, "None and Special
        // Weapons/Equipment".
        if(this.origin.equals("Secretly backed by political faction to use against enemies") || this.origin.equals("Operation of a Secret Society")) {
            this.trick += " and ";
            roll = r.nextInt(10)+1;
            if(roll >= 1 && roll <= 3)
                this.trick += "None";
            else if(roll >= 4 && roll <= 7)
                this.trick += "Highly skilled champion or elite squad of fighters";
            else if(roll == 8)
                this.trick += "Special Weapons/Equipment";
            else if(roll == 9)
                this.trick += "Highly mobile (mounts/secret paths/great at forced marches/whatever)";
            else {
                this.trick += "Magic: ";
                roll = r.nextInt(10)+1;
                if(roll >= 1 && roll <= 4)
                    this.trick += "Hedge Wizard/Self-taught Sorcerer";
                else if(roll >= 5 && roll <= 9)
                    this.trick += "Heretic Priest/Rogue Shugenja/Crazed Druid";
                else 
                    this.trick += "Powerful Magic Item (may be the brains behind the operation)";
            }
        }
    }
    
    public static void main(String[] args) {
        // Uses fixed modifiers and a fresh unseeded Random, so each run prints different results.
        GangGenModel m = new GangGenModel(true, true, true);
        System.out.println("Base: "+m.base+"Tricks: "+m.trick);
    }
}
