-- Card database shipped as assets/data/mtg_doctor_db.jpg (a zip of the SQLite file built from this script
-- by build_db.sh). Read by mtg.pwc.utils.database.MTGLocalDatabaseHelper.
-- Text columns use the helper's encoding: " is stored as _ and ' as @ (sanetizeString/unSanetizeString).
-- Mana: space-separated tokens (digits, W U B R G). Type lines: "Type - Subtypes". Basic lands have rarity L.
-- frontMulId/backMulId: both sides of a double-faced card name the front and the back id; '' otherwise.
-- Multiverse ids 226749, 226755, 227676, 235597 and 191089 are Gatherer's; the others are made up.
-- num_of_cards counts a double-faced card once, as the set list shows it. Limited Edition Alpha printed no
-- collector numbers, so its cardNumber is ''.
-- user_version stays 0 (the helper's version is 142).

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE sets (set_name TEXT, set_short_name TEXT, num_of_cards INTEGER, date TEXT);
CREATE TABLE set_has_card (set_short_name TEXT, cardMultiverseID INTEGER);
CREATE TABLE card_types (_id TEXT PRIMARY KEY);
CREATE TABLE card_subtypes (_id TEXT PRIMARY KEY);
CREATE TABLE cards (_id INTEGER PRIMARY KEY, cardName TEXT, cardRarity TEXT, mana TEXT, cardTypePrinted TEXT,
  cardPower NUMERIC, cardToughness NUMERIC, cardRulesPrinted TEXT, cardFlavorText TEXT, convertedManaCost NUMERIC,
  setName TEXT, setShortName TEXT, cardNumber INTEGER, artistName TEXT, frontMulId TEXT, backMulId TEXT);

INSERT INTO sets VALUES ('Innistrad', 'ISD', 20, 'Sep 30, 2011');
INSERT INTO sets VALUES ('Magic 2010', 'M10', 22, 'Jul 17, 2009');
INSERT INTO sets VALUES ('Limited Edition Alpha', 'LEA', 4, 'Aug 5, 1993');

-- Innistrad (ISD)
INSERT INTO cards VALUES (230001, 'Doomed Traveler', 'C', 'W', 'Creature - Human Soldier', 1, 1, 'When Doomed Traveler dies, put a 1/1 white Spirit creature token with flying onto the battlefield.', '', 1, 'Innistrad', 'ISD', 11, 'Lars Grant-West', '', '');
INSERT INTO cards VALUES (230002, 'Fiend Hunter', 'U', '1 W W', 'Creature - Human Cleric', 1, 3, 'When Fiend Hunter enters the battlefield, you may exile another target creature.
When Fiend Hunter leaves the battlefield, return the exiled card to the battlefield under its owner@s control.', '', 3, 'Innistrad', 'ISD', 15, 'Wayne Reynolds', '', '');
INSERT INTO cards VALUES (230003, 'Intangible Virtue', 'U', '1 W', 'Enchantment', '', '', 'Creature tokens you control get +1/+1 and have vigilance.', '', 2, 'Innistrad', 'ISD', 19, 'Clint Cearley', '', '');
INSERT INTO cards VALUES (226749, 'Delver of Secrets', 'C', 'U', 'Creature - Human Wizard', 1, 1, 'At the beginning of your upkeep, look at the top card of your library. You may reveal that card. If an instant or sorcery card is revealed this way, transform Delver of Secrets.', '', 1, 'Innistrad', 'ISD', 51, 'Nils Hamm', '226749', '226755');
INSERT INTO cards VALUES (226755, 'Insectile Aberration', 'C', '', 'Creature - Human Insect', 3, 2, 'Flying', '', 0, 'Innistrad', 'ISD', 51, 'Nils Hamm', '226749', '226755');
INSERT INTO cards VALUES (230004, 'Claustrophobia', 'C', '1 U U', 'Enchantment - Aura', '', '', 'Enchant creature
When Claustrophobia enters the battlefield, tap enchanted creature.
Enchanted creature doesn@t untap during its controller@s untap step.', '', 3, 'Innistrad', 'ISD', 46, 'Ryan Pancoast', '', '');
INSERT INTO cards VALUES (230005, 'Forbidden Alchemy', 'C', '2 U', 'Instant', '', '', 'Look at the top four cards of your library. Put one of them into your hand and the rest into your graveyard.
Flashback {6}{B} (You may cast this card from your graveyard for its flashback cost. Then exile it.)', '', 3, 'Innistrad', 'ISD', 55, 'David Rapoza', '', '');
INSERT INTO cards VALUES (227676, 'Snapcaster Mage', 'R', '1 U', 'Creature - Human Wizard', 2, 1, 'Flash
When Snapcaster Mage enters the battlefield, target instant or sorcery card in your graveyard gains flashback until end of turn. The flashback cost is equal to its mana cost. (You may cast that card from your graveyard for its flashback cost. Then exile it.)', '', 2, 'Innistrad', 'ISD', 78, 'Volkan Baga', '', '');
INSERT INTO cards VALUES (235597, 'Liliana of the Veil', 'M', '1 B B', 'Legendary Planeswalker - Liliana', '', '', '+1: Each player discards a card.
-2: Target player sacrifices a creature.
-6: Separate all permanents target player controls into two piles. That player sacrifices all permanents in the pile of his or her choice.', '', 3, 'Innistrad', 'ISD', 105, 'Steve Argyle', '', '');
INSERT INTO cards VALUES (230006, 'Ancient Grudge', 'C', '1 R', 'Instant', '', '', 'Destroy target artifact.
Flashback {G} (You may cast this card from your graveyard for its flashback cost. Then exile it.)', '', 2, 'Innistrad', 'ISD', 127, 'Ryan Yee', '', '');
INSERT INTO cards VALUES (230007, 'Blasphemous Act', 'R', '8 R', 'Sorcery', '', '', 'Blasphemous Act costs {1} less to cast for each creature on the battlefield.
Blasphemous Act deals 13 damage to each creature.', '', 9, 'Innistrad', 'ISD', 130, 'Daarken', '', '');
INSERT INTO cards VALUES (230008, 'Brimstone Volley', 'C', '2 R', 'Instant', '', '', 'Brimstone Volley deals 3 damage to target creature or player.
Morbid - Brimstone Volley deals 5 damage to that creature or player instead if a creature died this turn.', '', 3, 'Innistrad', 'ISD', 132, 'Eytan Zana', '', '');
INSERT INTO cards VALUES (230009, 'Geistflame', 'C', 'R', 'Instant', '', '', 'Geistflame deals 1 damage to target creature or player.
Flashback {3}{R} (You may cast this card from your graveyard for its flashback cost. Then exile it.)', '', 1, 'Innistrad', 'ISD', 144, 'Scott Chou', '', '');
INSERT INTO cards VALUES (230010, 'Avacyn@s Pilgrim', 'C', 'G', 'Creature - Human Monk', 1, 1, '{TAP}: Add {W} to your mana pool.', '', 1, 'Innistrad', 'ISD', 170, 'Jana Schirmer & Johannes Voss', '', '');
INSERT INTO cards VALUES (230011, 'Olivia Voldaren', 'M', '2 B R', 'Legendary Creature - Vampire', 3, 3, 'Flying
{1}{R}: Olivia Voldaren deals 1 damage to another target creature. That creature becomes a Vampire in addition to its other types. Put a +1/+1 counter on Olivia Voldaren.
{3}{B}{B}: Gain control of target Vampire for as long as you control Olivia Voldaren.', '', 4, 'Innistrad', 'ISD', 215, 'Eric Deschamps', '', '');
INSERT INTO cards VALUES (230012, 'Galvanic Juggernaut', 'U', '4', 'Artifact Creature - Juggernaut', 5, 5, 'Galvanic Juggernaut attacks each turn if able.
Galvanic Juggernaut doesn@t untap during your untap step.
Whenever another creature dies, untap Galvanic Juggernaut.', '', 4, 'Innistrad', 'ISD', 222, 'Lucas Graciano', '', '');
INSERT INTO cards VALUES (230101, 'Plains', 'L', '', 'Basic Land - Plains', '', '', '{TAP}: Add {W} to your mana pool.', '', 0, 'Innistrad', 'ISD', 250, 'James Paick', '', '');
INSERT INTO cards VALUES (230102, 'Island', 'L', '', 'Basic Land - Island', '', '', '{TAP}: Add {U} to your mana pool.', '', 0, 'Innistrad', 'ISD', 253, 'James Paick', '', '');
INSERT INTO cards VALUES (230103, 'Swamp', 'L', '', 'Basic Land - Swamp', '', '', '{TAP}: Add {B} to your mana pool.', '', 0, 'Innistrad', 'ISD', 256, 'James Paick', '', '');
INSERT INTO cards VALUES (230104, 'Mountain', 'L', '', 'Basic Land - Mountain', '', '', '{TAP}: Add {R} to your mana pool.', '', 0, 'Innistrad', 'ISD', 259, 'James Paick', '', '');
INSERT INTO cards VALUES (230105, 'Forest', 'L', '', 'Basic Land - Forest', '', '', '{TAP}: Add {G} to your mana pool.', '', 0, 'Innistrad', 'ISD', 262, 'James Paick', '', '');

INSERT INTO set_has_card VALUES ('ISD', 230001), ('ISD', 230002), ('ISD', 230003), ('ISD', 226749), ('ISD', 226755), ('ISD', 230004), ('ISD', 230005), ('ISD', 227676), ('ISD', 235597), ('ISD', 230006), ('ISD', 230007), ('ISD', 230008), ('ISD', 230009), ('ISD', 230010), ('ISD', 230011), ('ISD', 230012), ('ISD', 230101), ('ISD', 230102), ('ISD', 230103), ('ISD', 230104), ('ISD', 230105);

-- Magic 2010 (M10)
INSERT INTO cards VALUES (191901, 'Ajani Goldmane', 'M', '2 W W', 'Legendary Planeswalker - Ajani', '', '', '+1: You gain 2 life.
-1: Put a +1/+1 counter on each creature you control. Those creatures gain vigilance until end of turn.
-6: Put a white Avatar creature token onto the battlefield. It has _This creature@s power and toughness are each equal to your life total._', '', 4, 'Magic 2010', 'M10', 1, 'Aleksi Briclot', '', '');
INSERT INTO cards VALUES (191902, 'Baneslayer Angel', 'M', '3 W W', 'Creature - Angel', 5, 5, 'Flying, first strike, lifelink, protection from Demons and from Dragons', '', 5, 'Magic 2010', 'M10', 4, 'Greg Staples', '', '');
INSERT INTO cards VALUES (191903, 'Elite Vanguard', 'U', 'W', 'Creature - Human Soldier', 2, 1, '', '', 1, 'Magic 2010', 'M10', 9, 'Mark Tedin', '', '');
INSERT INTO cards VALUES (191904, 'Honor of the Pure', 'R', '1 W', 'Enchantment', '', '', 'White creatures you control get +1/+1.', '', 2, 'Magic 2010', 'M10', 16, 'Greg Staples', '', '');
INSERT INTO cards VALUES (191905, 'Pacifism', 'C', '1 W', 'Enchantment - Aura', '', '', 'Enchant creature
Enchanted creature can@t attack or block.', '', 2, 'Magic 2010', 'M10', 21, 'Robert Bliss', '', '');
INSERT INTO cards VALUES (191906, 'Serra Angel', 'U', '3 W W', 'Creature - Angel', 4, 4, 'Flying, vigilance', '', 5, 'Magic 2010', 'M10', 26, 'Greg Staples', '', '');
INSERT INTO cards VALUES (191907, 'Divination', 'C', '2 U', 'Sorcery', '', '', 'Draw two cards.', '', 3, 'Magic 2010', 'M10', 46, 'Howard Lyon', '', '');
INSERT INTO cards VALUES (191908, 'Wall of Frost', 'U', '1 U U', 'Creature - Wall', 0, 7, 'Defender (This creature can@t attack.)
Whenever Wall of Frost blocks a creature, that creature doesn@t untap during its controller@s next untap step.', '', 3, 'Magic 2010', 'M10', 75, 'Mike Bierek', '', '');
INSERT INTO cards VALUES (191909, 'Doom Blade', 'C', '1 B', 'Instant', '', '', 'Destroy target nonblack creature.', '', 2, 'Magic 2010', 'M10', 90, 'Chippy', '', '');
INSERT INTO cards VALUES (191910, 'Sign in Blood', 'C', 'B B', 'Sorcery', '', '', 'Target player draws two cards and loses 2 life.', '', 2, 'Magic 2010', 'M10', 112, 'Howard Lyon', '', '');
INSERT INTO cards VALUES (191089, 'Lightning Bolt', 'C', 'R', 'Instant', '', '', 'Lightning Bolt deals 3 damage to target creature or player.', '', 1, 'Magic 2010', 'M10', 146, 'Christopher Moeller', '', '');
INSERT INTO cards VALUES (191911, 'Prodigal Pyromancer', 'U', '2 R', 'Creature - Human Wizard', 1, 1, '{TAP}: Prodigal Pyromancer deals 1 damage to target creature or player.', '', 3, 'Magic 2010', 'M10', 152, 'Jeremy Jarvis', '', '');
INSERT INTO cards VALUES (191912, 'Birds of Paradise', 'R', 'G', 'Creature - Bird', 0, 1, 'Flying
{TAP}: Add one mana of any color to your mana pool.', '', 1, 'Magic 2010', 'M10', 168, 'Marcelo Vignali', '', '');
INSERT INTO cards VALUES (191913, 'Giant Growth', 'C', 'G', 'Instant', '', '', 'Target creature gets +3/+3 until end of turn.', '', 1, 'Magic 2010', 'M10', 180, 'Matt Cavotta', '', '');
INSERT INTO cards VALUES (191914, 'Llanowar Elves', 'C', 'G', 'Creature - Elf Druid', 1, 1, '{TAP}: Add {G} to your mana pool.', '', 1, 'Magic 2010', 'M10', 189, 'Kev Walker', '', '');
INSERT INTO cards VALUES (191915, 'Angel@s Feather', 'U', '2', 'Artifact', '', '', 'Whenever a player casts a white spell, you may gain 1 life.', '', 2, 'Magic 2010', 'M10', 207, 'Alan Pollack', '', '');
INSERT INTO cards VALUES (191916, 'Howling Mine', 'R', '2', 'Artifact', '', '', 'At the beginning of each player@s draw step, if Howling Mine is untapped, that player draws an additional card.', '', 2, 'Magic 2010', 'M10', 218, 'Ralph Horsley', '', '');
INSERT INTO cards VALUES (191951, 'Plains', 'L', '', 'Basic Land - Plains', '', '', '{TAP}: Add {W} to your mana pool.', '', 0, 'Magic 2010', 'M10', 230, 'John Avon', '', '');
INSERT INTO cards VALUES (191952, 'Island', 'L', '', 'Basic Land - Island', '', '', '{TAP}: Add {U} to your mana pool.', '', 0, 'Magic 2010', 'M10', 234, 'John Avon', '', '');
INSERT INTO cards VALUES (191953, 'Swamp', 'L', '', 'Basic Land - Swamp', '', '', '{TAP}: Add {B} to your mana pool.', '', 0, 'Magic 2010', 'M10', 238, 'John Avon', '', '');
INSERT INTO cards VALUES (191954, 'Mountain', 'L', '', 'Basic Land - Mountain', '', '', '{TAP}: Add {R} to your mana pool.', '', 0, 'Magic 2010', 'M10', 242, 'John Avon', '', '');
INSERT INTO cards VALUES (191955, 'Forest', 'L', '', 'Basic Land - Forest', '', '', '{TAP}: Add {G} to your mana pool.', '', 0, 'Magic 2010', 'M10', 246, 'John Avon', '', '');

INSERT INTO set_has_card VALUES ('M10', 191901), ('M10', 191902), ('M10', 191903), ('M10', 191904), ('M10', 191905), ('M10', 191906), ('M10', 191907), ('M10', 191908), ('M10', 191909), ('M10', 191910), ('M10', 191089), ('M10', 191911), ('M10', 191912), ('M10', 191913), ('M10', 191914), ('M10', 191915), ('M10', 191916), ('M10', 191951), ('M10', 191952), ('M10', 191953), ('M10', 191954), ('M10', 191955);

-- Limited Edition Alpha (LEA)
INSERT INTO cards VALUES (150001, 'Ancestral Recall', 'R', 'U', 'Instant', '', '', 'Draw 3 cards or force opponent to draw 3 cards.', '', 1, 'Limited Edition Alpha', 'LEA', '', 'Mark Poole', '', '');
INSERT INTO cards VALUES (150002, 'Time Walk', 'R', '1 U', 'Sorcery', '', '', 'Take an extra turn after this one.', '', 2, 'Limited Edition Alpha', 'LEA', '', 'Amy Weber', '', '');
INSERT INTO cards VALUES (150003, 'Black Lotus', 'R', '0', 'Mono Artifact', '', '', 'Adds 3 mana of any single color of your choice to your mana pool, then is discarded. Tapping this artifact can be played as an interrupt.', '', 0, 'Limited Edition Alpha', 'LEA', '', 'Christopher Rush', '', '');
INSERT INTO cards VALUES (150004, 'Sol Ring', 'U', '1', 'Mono Artifact', '', '', 'Adds 2 colorless mana to your mana pool. Tapping this artifact can be played as an interrupt.', '', 1, 'Limited Edition Alpha', 'LEA', '', 'Mark Tedin', '', '');

INSERT INTO set_has_card VALUES ('LEA', 150001), ('LEA', 150002), ('LEA', 150003), ('LEA', 150004);

INSERT INTO card_types VALUES ('Artifact'), ('Artifact Creature'), ('Basic Land'), ('Creature'), ('Enchantment'), ('Instant'), ('Legendary Creature'), ('Legendary Planeswalker'), ('Mono Artifact'), ('Sorcery');
INSERT INTO card_subtypes VALUES ('Ajani'), ('Angel'), ('Aura'), ('Bird'), ('Cleric'), ('Druid'), ('Elf'), ('Forest'), ('Human'), ('Insect'), ('Island'), ('Juggernaut'), ('Liliana'), ('Monk'), ('Mountain'), ('Plains'), ('Soldier'), ('Swamp'), ('Vampire'), ('Wall'), ('Wizard');
