-- The server stand-in's newer guide DB: run after the app's src/main/data/guide.sql (see
-- stubs/server/prepare.sh). A version one day newer than the app's, one changed and one added event.
INSERT INTO version (number_version) SELECT MAX(number_version) + 86400 FROM version;

UPDATE events SET date_from = '2031-07-12 20:00', date_to = '2031-07-12 23:00',
 description = '<p>Wieczorny koncert orkiestry kameralnej na bulwarze, przesunięty na 20:00. Zobacz zapowiedź: <a href="http://youtu.be/abcdefghijk">film</a>.</p>'
 WHERE id = 2;

INSERT INTO events VALUES
 (6, 'Regaty o Puchar Jeziora', '<p>Wyścigi żaglówek klasy Omega; start i meta przy przystani.</p>',
  '2033-08-20 10:00', '2033-08-21 16:00', 'Przystań żeglarska', 19.9520, 53.7040, 'regaty.png',
  'http://guide-files.example/mobile/media/n/regaty.jpg', 1, 1, 'Regaty na jeziorze', 'Sport', NULL, NULL);
