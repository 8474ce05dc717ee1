-- Rules database shipped as assets/data/mtg_rules.jpg (a zip of the SQLite file built from this script by
-- build_db.sh). Read by gdg.mtg.mtgdoctor.mtgrules.database.MTGRulesDBHelper.
-- A small excerpt of the game's comprehensive rules, numbered as they are, written in this project's words.
-- Text columns use the helper's encoding: " is stored as _ and ' as @ (subtopic texts are read as stored).
-- Rows are listed in reading order (the helper's queries keep row order). user_version stays 0 (the helper's is 10).

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE topics (_id TEXT PRIMARY KEY, text TEXT);
CREATE TABLE subtopics (_id TEXT PRIMARY KEY, text TEXT, parent TEXT);
CREATE TABLE rules (_id TEXT PRIMARY KEY, text TEXT, topic TEXT, subtopic TEXT, refs TEXT);
CREATE TABLE subrules (_id TEXT PRIMARY KEY, text TEXT, rule TEXT, topic TEXT, subtopic TEXT, refs TEXT);
CREATE TABLE glossary (_id TEXT PRIMARY KEY, text TEXT, refs TEXT);

INSERT INTO topics VALUES ('1', 'Game Concepts');
INSERT INTO topics VALUES ('3', 'Card Types');
INSERT INTO topics VALUES ('5', 'Turn Structure');

INSERT INTO subtopics VALUES ('100', 'General', '1');
INSERT INTO subtopics VALUES ('101', 'The Magic Golden Rules', '1');
INSERT INTO subtopics VALUES ('302', 'Creatures', '3');
INSERT INTO subtopics VALUES ('500', 'General', '5');
INSERT INTO subtopics VALUES ('504', 'Draw Step', '5');

INSERT INTO rules VALUES ('100.1', 'These rules cover every game of Magic, whether two players or more take part.', '1', '100', '');
INSERT INTO rules VALUES ('100.2', 'Each player brings a deck of their own, plus something to stand for tokens and counters and a way to keep track of life totals.', '1', '100', '');
INSERT INTO subrules VALUES ('100.2a', 'A constructed deck, built before play, holds sixty cards or more, and no more than four copies of any card with the same English name, basic lands aside.', '100.2', '1', '100', '');
INSERT INTO subrules VALUES ('100.2b', 'A limited deck, built from sealed product or a draft, holds forty cards or more, and may use every copy of a card the player got.', '100.2', '1', '100', '');
INSERT INTO rules VALUES ('101.1', 'When the text of a card contradicts these rules, the card wins.', '1', '101', '');
INSERT INTO rules VALUES ('101.2', 'When one rule or effect lets something happen and another says it can@t, the _can@t_ wins.', '1', '101', '');
INSERT INTO rules VALUES ('302.1', 'A player with priority may cast a creature card from their hand during a main phase of their own turn, while the stack is empty.', '3', '302', '');
INSERT INTO rules VALUES ('302.6', 'A creature@s ability with the tap symbol in its cost can@t be activated, and the creature can@t attack, unless its controller has controlled it since the start of their latest turn.', '3', '302', '702.10');
INSERT INTO rules VALUES ('500.1', 'A turn has five phases, in order: beginning, first main, combat, second main and ending.', '5', '500', '');
INSERT INTO rules VALUES ('504.1', 'First, the active player draws a card.', '5', '504', '');

INSERT INTO glossary VALUES ('Haste', 'A keyword ability: a creature with haste may attack and use abilities with the tap symbol in their cost even if its controller has not controlled it since the start of their latest turn. See rule 702.10.', '702.10');
INSERT INTO glossary VALUES ('Library', 'The zone a player@s deck becomes when the game starts; it is kept face down. See rule 401.', '401');
INSERT INTO glossary VALUES ('Token', 'A marker that stands for a permanent that is not a card. See rule 111.', '111');
