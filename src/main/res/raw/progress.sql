CREATE TABLE progress (id INTEGER PRIMARY KEY, current_day INTEGER DEFAULT 0, start_day INTEGER DEFAULT 0, setting INTEGER DEFAULT 0, stage INTEGER DEFAULT 1, level INTEGER DEFAULT 0, entry TEXT DEFAULT '', note TEXT DEFAULT '', learnt_today INTEGER DEFAULT 0, session_flag INTEGER DEFAULT 0, locked INTEGER DEFAULT 0);
INSERT INTO progress (id) VALUES (1);
CREATE TABLE phrases (id INTEGER PRIMARY KEY, phrase TEXT, meaning TEXT, note TEXT DEFAULT '', status INTEGER DEFAULT 90, seen INTEGER DEFAULT 0, added INTEGER DEFAULT 0, stage INTEGER DEFAULT 1, step INTEGER DEFAULT 0, sound TEXT DEFAULT '', updated INTEGER DEFAULT 0, favourite INTEGER DEFAULT 0, misses INTEGER DEFAULT 0, extra TEXT DEFAULT '', reviewed INTEGER DEFAULT 0, phrase_size INTEGER DEFAULT 0, meaning_size INTEGER DEFAULT 0);
INSERT INTO phrases (id, phrase, meaning, stage) VALUES
(1, 'ሰላም', 'Hello', 1),
(2, 'እንደምን አደርክ?', 'Good morning (to a man)', 1),
(3, 'እንደምን አደርሽ?', 'Good morning (to a woman)', 1),
(4, 'አመሰግናለሁ', 'Thank you', 1),
(5, 'እባክህ', 'Please (to a man)', 1),
(6, 'አዎ', 'Yes', 1),
(7, 'አይደለም', 'No', 1),
(8, 'ስሜ ... ነው', 'My name is ...', 1),
(9, 'ስምህ ማን ነው?', 'What is your name? (to a man)', 1),
(10, 'ደህና ነህ?', 'Are you well? (to a man)', 1),
(11, 'ደህና ነኝ', 'I am well', 1),
(12, 'ይቅርታ', 'Sorry', 1),
(13, 'ውሃ', 'Water', 1),
(14, 'ቡና', 'Coffee', 1),
(15, 'ዳቦ', 'Bread', 1),
(16, 'ስንት ነው?', 'How much is it?', 1),
(17, 'የት ነው?', 'Where is it?', 1),
(18, 'አልገባኝም', 'I don''t understand', 1),
(19, 'እንኳን ደህና መጣህ', 'Welcome (to a man)', 1),
(20, 'ደህና ሁን', 'Goodbye (to a man)', 1),
(21, 'እሺ', 'OK', 1),
(22, 'በጣም ጥሩ', 'Very good', 1);
UPDATE phrases SET phrase_size = length(phrase), meaning_size = length(meaning);
CREATE TABLE learned (phrase_id INTEGER, added INTEGER, pending_until INTEGER, due INTEGER, id INTEGER PRIMARY KEY, pending INTEGER);
