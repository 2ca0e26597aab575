-- Guide database (asset db_ostroda.zip), built by build/data.py. Invented sample content.
-- Texts that are missing are the literal 'NULL' where the app tests for it (media_url, gallery,
-- length, people photo); '&newline&' in a text is a line break. Dates are 'yyyy-MM-dd[ HH:mm]'.
-- Coordinates: longitude/latitude in degrees; routes are "lng,lat" pairs joined by "n".

-- Unix seconds; the same number is written to db_creation_date.txt.
CREATE TABLE version (number_version INTEGER);
INSERT INTO version VALUES (1765000000);

-- Main categories 1..6 and their subcategories (id = main * 10 + k), as in res/raw/map_json.
CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO categories VALUES
 (1, 'Noclegi'), (2, 'Gastronomia'), (3, 'Handel i usługi'),
 (4, 'Wypoczynek na wodzie'), (5, 'Wypoczynek na lądzie'), (6, 'Ciekawe miejsca');

CREATE TABLE subcategories (id INTEGER PRIMARY KEY, id_main INTEGER, name TEXT, ord INTEGER);
INSERT INTO subcategories VALUES
 (11, 1, 'Hotele', 1), (12, 1, 'Pensjonaty', 2), (13, 1, 'Kempingi', 3),
 (21, 2, 'Restauracje', 1), (22, 2, 'Kawiarnie', 2), (23, 2, 'Bary', 3),
 (31, 3, 'Sklepy', 1), (32, 3, 'Usługi', 2), (33, 3, 'Banki', 3),
 (41, 4, 'Jeziora', 1), (42, 4, 'Wypożyczalnie sprzętu', 2), (43, 4, 'Kąpieliska', 3),
 (51, 5, 'Szlaki', 1), (52, 5, 'Obiekty sportowe', 2), (53, 5, 'Place zabaw', 3),
 (61, 6, 'Zabytki', 1), (62, 6, 'Muzea', 2), (63, 6, 'Punkty widokowe', 3);

-- Places (view_type 1), lakes (2) and trails (3). Ids are unique per view_type only.
-- Lakes fill height..shore_length (m, ha), trails fill coordinates and length (km).
CREATE TABLE objects (
 id INTEGER NOT NULL, view_type INTEGER NOT NULL, id_subcategory INTEGER, name TEXT, description TEXT,
 address TEXT, phone TEXT, email TEXT, www TEXT, audio TEXT, longitude REAL, latitude REAL,
 media_url TEXT DEFAULT 'NULL', gallery TEXT DEFAULT 'NULL',
 height TEXT, area TEXT, max_depth TEXT, avg_depth TEXT, max_width TEXT, max_length TEXT, shore_length TEXT,
 coordinates TEXT, length TEXT,
 PRIMARY KEY (id, view_type));

INSERT INTO objects (id, view_type, id_subcategory, name, description, address, phone, email, www, audio,
 longitude, latitude, media_url, gallery) VALUES
 (1, 1, 11, 'Hotel Pod Żaglami', '<p>Hotel nad brzegiem jeziora, 40 pokoi, sala konferencyjna i sauna.</p>',
  'ul. Mazurska 12, Ostróda', '89 600 10 01', 'recepcja@hotel-zagle.example', 'www.hotel-zagle.example', NULL,
  19.9552, 53.6981, 'http://guide-files.example/mobile/media/n/hotel_zagle.jpg',
  'http://guide-files.example/mobile/media/n/hotel_zagle_2.jpg;http://guide-files.example/mobile/media/n/hotel_zagle_3.jpg'),
 (2, 1, 11, 'Hotel Miejski', '<p>Kameralny hotel w centrum miasta.</p>',
  'ul. Rynkowa 3, Ostróda', '89 600 10 02', NULL, 'http://hotel-miejski.example', NULL,
  19.9580, 53.6958, 'http://guide-files.example/mobile/media/n/hotel_miejski.jpg', 'NULL'),
 (3, 1, 12, 'Pensjonat Leśny Zakątek', '<p>Pokoje gościnne z ogrodem, blisko lasu.</p>',
  'ul. Leśna 8, Ostróda', '600 200 300; 89 600 10 03', 'lesny@zakatek.example', NULL, NULL,
  19.9702, 53.7041, 'NULL', 'NULL'),
 (4, 1, 21, 'Restauracja Przystań', '<p>Kuchnia regionalna i ryby z mazurskich jezior.</p>',
  'ul. Mazurska 2, Ostróda', '89 600 20 01', 'przystan@restauracja.example', 'www.przystan.example', NULL,
  19.9541, 53.6990, 'http://guide-files.example/mobile/media/n/przystan.jpg', 'NULL'),
 (5, 1, 21, 'Pizzeria Na Rogu', '<p>Pizza z pieca opalanego drewnem.</p>',
  'ul. Kościuszki 5, Ostróda', '89 600 20 02', NULL, NULL, NULL,
  19.9595, 53.6949, 'http://guide-files.example/mobile/media/n/pizzeria.jpg', 'NULL'),
 (6, 1, 22, 'Kawiarnia Bulwar', '<p>Kawa, desery i widok na jezioro.</p>',
  'Bulwar Nadjeziorny 1, Ostróda', '89 600 20 03', 'bulwar@kawiarnia.example', NULL, NULL,
  19.9533, 53.6975, 'http://guide-files.example/mobile/media/n/bulwar.jpg', 'NULL'),
 (7, 1, 31, 'Sklep Regionalny', '<p>Miody, sery i pamiątki z regionu.</p>',
  'ul. Rynkowa 10, Ostróda', '89 600 30 01', 'sklep@regionalny.example', 'www.regionalny.example', NULL,
  19.9575, 53.6966, 'http://guide-files.example/mobile/media/n/sklep.jpg', 'NULL'),
 (8, 1, 32, 'Serwis Rowerowy', '<p>Naprawa i przeglądy rowerów.</p>',
  'ul. Sportowa 4, Ostróda', '89 600 30 02', NULL, NULL, NULL,
  19.9620, 53.6930, 'http://guide-files.example/mobile/media/n/serwis.jpg', 'NULL'),
 (9, 1, 42, 'Wypożyczalnia Kajaków', '<p>Kajaki, rowery wodne i łodzie wiosłowe.</p>',
  'Bulwar Nadjeziorny 7, Ostróda', '600 300 400', NULL, 'www.kajaki.example', NULL,
  19.9525, 53.6995, 'http://guide-files.example/mobile/media/n/kajaki.jpg', 'NULL'),
 (10, 1, 43, 'Plaża Miejska', '<p>Strzeżone kąpielisko z pomostem, czynne w lipcu i sierpniu.</p>',
  'ul. Plażowa 1, Ostróda', '89 600 40 01', NULL, NULL, NULL,
  19.9510, 53.7003, 'http://guide-files.example/mobile/media/n/plaza.jpg', 'NULL'),
 (11, 1, 52, 'Stadion Miejski', '<p>Boisko piłkarskie i bieżnia lekkoatletyczna.</p>',
  'ul. Sportowa 1, Ostróda', '89 600 50 01', 'stadion@sport.example', NULL, NULL,
  19.9635, 53.6925, 'http://guide-files.example/mobile/media/n/stadion.jpg', 'NULL'),
 (12, 1, 53, 'Plac Zabaw w Parku', '<p>Huśtawki, zjeżdżalnie i piaskownica.</p>',
  'Park Miejski, Ostróda', NULL, NULL, NULL, NULL,
  19.9590, 53.6975, 'http://guide-files.example/mobile/media/n/plac_zabaw.jpg', 'NULL'),
 (13, 1, 61, 'Zamek nad Drwęcą', '<p>Gotycki zamek z XIV wieku, dziś siedziba muzeum i centrum kultury.</p>',
  'ul. Mickiewicza 22, Ostróda', '89 600 60 01', 'zamek@kultura.example', 'www.zamek.example',
  'http://guide-files.example/mobile/audio/zamek.mp3',
  19.9628, 53.6971, 'http://guide-files.example/mobile/media/n/zamek.jpg',
  'http://guide-files.example/mobile/media/n/zamek_2.jpg'),
 -- no phone, e-mail or web site
 (14, 1, 61, 'Kościół na Wzgórzu', '<p>Neogotycki kościół z wieżą widoczną z całego miasta.</p>',
  'ul. Kościelna 1, Ostróda', NULL, NULL, NULL, NULL,
  19.9600, 53.6948, 'http://guide-files.example/mobile/media/n/kosciol.jpg', 'NULL'),
 (15, 1, 62, 'Muzeum Regionalne', '<p>Wystawy o historii miasta i żeglugi na kanale.</p>',
  'ul. Mickiewicza 22, Ostróda', '89 600 60 02', 'muzeum@kultura.example', 'www.muzeum.example', NULL,
  19.9631, 53.6969, 'http://guide-files.example/mobile/media/n/muzeum.jpg', 'NULL'),
 (16, 1, 63, 'Amfiteatr nad Jeziorem', '<p>Scena plenerowa na 3000 widzów.</p>',
  'ul. Mickiewicza 18, Ostróda', '89 600 60 03', NULL, NULL, NULL,
  19.9618, 53.6985, 'http://guide-files.example/mobile/media/n/amfiteatr.jpg', 'NULL');

INSERT INTO objects (id, view_type, id_subcategory, name, description, longitude, latitude, media_url,
 height, area, max_depth, avg_depth, max_width, max_length, shore_length) VALUES
 (1, 2, 41, 'Jezioro Miejskie', '<p>Największe jezioro w okolicy, z kąpieliskiem i przystanią.</p>',
  19.9470, 53.7020, 'http://guide-files.example/mobile/media/n/jezioro_miejskie.jpg',
  '96', '1070', '69', '15', '1500', '3000', '8500'),
 (2, 2, 41, 'Jezioro Leśne', '<p>Małe jezioro wśród lasów, ciche i płytkie.</p>',
  19.9800, 53.7100, 'NULL',
  NULL, '45', '8', '3', '400', '900', NULL);

INSERT INTO objects (id, view_type, id_subcategory, name, description, longitude, latitude, media_url,
 coordinates, length) VALUES
 (1, 3, 51, 'Szlak wokół jeziora', '<p>Pętla pieszo-rowerowa brzegiem Jeziora Miejskiego.</p>',
  19.9530, 53.6980, 'http://guide-files.example/mobile/media/n/szlak_jezioro.jpg',
  '19.9530,53.6980n19.9480,53.7005n19.9440,53.7040n19.9400,53.7060n19.9450,53.7080n19.9520,53.7040n19.9530,53.6980',
  '6.5'),
 (2, 3, 51, 'Szlak do Jeziora Leśnego', '<p>Leśna ścieżka z centrum miasta nad Jezioro Leśne.</p>',
  19.9575, 53.6966, 'NULL',
  '19.9575,53.6966n19.9650,53.7010n19.9720,53.7050n19.9800,53.7100',
  'NULL');

CREATE TABLE trail_points (id INTEGER PRIMARY KEY, id_trail INTEGER, longitude REAL, latitude REAL, name TEXT,
 description TEXT, ord INTEGER, id_object INTEGER);
INSERT INTO trail_points VALUES
 (1, 1, 19.9530, 53.6980, 'Bulwar', 'Początek szlaku przy kawiarni.&newline&Parking obok.', 1, 6),
 (2, 1, 19.9440, 53.7040, 'Punkt widokowy', 'Widok na całe jezioro.', 2, NULL),
 (3, 1, 19.9520, 53.7040, 'Przystań', 'Miejsce na odpoczynek.', 3, NULL),
 (4, 2, 19.9720, 53.7050, 'Polana', 'Ławki i miejsce na ognisko.', 1, NULL);

-- Events; is_promo events are shown in the home slider. frame is an area like the routes.
CREATE TABLE events (id INTEGER PRIMARY KEY, name TEXT, description TEXT, date_from TEXT, date_to TEXT,
 place_name TEXT, longitude REAL, latitude REAL, photo TEXT, photo_path TEXT, active INTEGER, is_promo INTEGER,
 promo_lead TEXT, ev_type TEXT, id_place_objects INTEGER, frame TEXT);
INSERT INTO events VALUES
 (1, 'Dni Miasta', '<html><body><p>Trzy dni koncertów, pokazów i zabaw dla całych rodzin.</p></body></html>',
  '2030-06-27', '2030-06-29', NULL, NULL, NULL, 'dni_miasta.png',
  'http://guide-files.example/mobile/media/n/dni_miasta.jpg', 1, 1, 'Dni Miasta - zapraszamy!', 'Festyn', 16,
  '19.9605,53.6978n19.9632,53.6978n19.9632,53.6992n19.9605,53.6992n19.9605,53.6978'),
 (2, 'Koncert nad jeziorem', '<p>Wieczorny koncert orkiestry kameralnej na bulwarze. Zobacz zapowiedź: <a href="http://youtu.be/abcdefghijk">film</a>.</p>',
  '2031-07-12 19:00', '2031-07-12 22:00', 'Bulwar Nadjeziorny', 19.9533, 53.6975, 'koncert.png',
  'http://guide-files.example/mobile/media/n/koncert.jpg', 1, 1, 'Koncert na bulwarze', 'Koncert', NULL, NULL),
 (3, 'Wystawa: Dawna Ostróda', '<p>Stała wystawa fotografii miasta z lat 1900-1950.</p>',
  '2025-01-01', '2035-12-31', NULL, NULL, NULL, 'wystawa.png',
  'http://guide-files.example/mobile/media/n/wystawa.jpg', 1, 1, 'Wystawa fotografii w muzeum', 'Wystawa', 15, NULL),
 (4, 'Bieg Jeziorny', '<p>Bieg na 10 km dookoła jeziora.</p>',
  '2032-09-05 10:00', '2032-09-05 14:00', NULL, NULL, NULL, 'NULL',
  'http://guide-files.example/mobile/media/n/bieg.jpg', 1, 0, NULL, 'Sport', 11, NULL),
 (5, 'Jarmark Świąteczny', '<p>Stoiska z rękodziełem i potrawami świątecznymi.</p>',
  '2020-12-18', '2020-12-20', 'Rynek', 19.9575, 53.6966, 'NULL',
  'http://guide-files.example/mobile/media/n/jarmark.jpg', 1, 0, NULL, 'Jarmark', NULL, NULL);

CREATE TABLE events_program (id INTEGER PRIMARY KEY, id_event INTEGER, date_from TEXT, name TEXT,
 description TEXT, longitude REAL, latitude REAL);
INSERT INTO events_program VALUES
 (1, 1, '2030-06-27 16:00', 'Otwarcie Dni Miasta', 'Przemarsz orkiestry i przekazanie kluczy do miasta.', 19.9575, 53.6966),
 (2, 1, '2030-06-27 20:00', 'Koncert zespołu rockowego', 'Występ na scenie amfiteatru.', 19.9618, 53.6985),
 (3, 1, '2030-06-28 11:00', 'Rodzinny piknik', 'Gry i zabawy dla dzieci w parku.', 19.9590, 53.6975),
 (4, 1, '2030-06-29 21:30', 'Pokaz ogni sztucznych', 'Nad jeziorem, najlepiej widoczny z bulwaru.', NULL, NULL);

-- Phone book
CREATE TABLE information_sections (id INTEGER PRIMARY KEY, icon TEXT, name TEXT, ord INTEGER);
INSERT INTO information_sections VALUES (1, '!', 'Telefony alarmowe', 1), (2, 'U', 'Urzędy', 2), (3, '+', 'Zdrowie', 3);

CREATE TABLE information (id INTEGER PRIMARY KEY, id_section INTEGER, name TEXT, phones TEXT, description TEXT,
 id_comm INTEGER, ord INTEGER);
INSERT INTO information VALUES
 (1, 1, 'Numer alarmowy', '112', 'Całodobowo', 0, 1),
 (2, 1, 'Policja', '997; 89 600 90 01', 'Komenda Powiatowa, ul. Jana Pawła II 1', 0, 2),
 (3, 1, 'Straż pożarna', '998', 'Całodobowo', 0, 3),
 (4, 2, 'Urząd Miasta', '89 600 00 01', 'ul. Mickiewicza 24, pon.-pt. 7:30-15:30', 0, 1),
 (5, 2, 'Biuro sołectwa', '89 600 00 02', 'Świetlica wiejska, wt. 10:00-12:00', 1, 2),
 (6, 3, 'Szpital', '89 600 80 01; 89 600 80 02', 'ul. Szpitalna 2', 0, 1),
 (7, 3, 'Apteka dyżurna', '89 600 80 03', 'ul. Rynkowa 1', 0, 2);

-- Documents shown in drawer positions 14-16 (ids 1, 3, 4)
CREATE TABLE documents (id INTEGER PRIMARY KEY, content TEXT);
INSERT INTO documents VALUES
 (1, '<html><body><h2>Jednostki miejskie</h2><p><b>Miejski Ośrodek Kultury</b><br>ul. Mickiewicza 22, tel. 89 600 60 01</p><p><b>Ośrodek Sportu i Rekreacji</b><br>ul. Sportowa 1, tel. 89 600 50 01</p></body></html>'),
 (3, '<html><body><h2>Ważne dokumenty</h2><ul><li>Strategia rozwoju miasta</li><li>Regulamin kąpieliska miejskiego</li></ul><p>Film o mieście: <a href="http://youtu.be/abcdefghijk">obejrzyj</a></p></body></html>'),
 (4, '<html><body><h2>Organizacje</h2><p><b>Towarzystwo Przyjaciół Miasta</b><br>Spotkania w każdy czwartek.</p><p><b>Klub Żeglarski</b><br>Przystań przy bulwarze.</p></body></html>');

-- The community (id 0) and its districts
CREATE TABLE communities (id INTEGER PRIMARY KEY, name TEXT, description TEXT);
INSERT INTO communities VALUES
 (0, 'Gmina Ostróda', '<html><body><img src="file:///data/data/pl.wm.ostroda/temp/herb.png" style="float:left; margin: 0 10px 10px 0;"><h2>O gminie</h2><p>Miasto nad jeziorami, otoczone lasami, z zamkiem i kanałem żeglownym.</p><p>Zapraszamy na szlaki piesze, rowerowe i wodne.</p></body></html>'),
 (1, 'Sołectwo Leśne', '<html><body><h2>Sołectwo Leśne</h2><p>Wieś nad Jeziorem Leśnym, znana z agroturystyki.</p></body></html>');

-- People; photo is the thumb temp/peoples_thumb_<photo>, 'NULL' for none. grp groups the list.
CREATE TABLE peoples (id INTEGER PRIMARY KEY, role TEXT, person TEXT, photo TEXT, description TEXT, grp TEXT,
 ord INTEGER);
INSERT INTO peoples VALUES
 (1, 'Burmistrz', 'Jan Kowalski', 'burmistrz.png', '<p>Burmistrz od 2024 roku.</p><p><img src="herb.png"></p>', 'Władze miasta', 1),
 (2, 'Zastępca burmistrza', 'Anna Nowak', 'zastepca.png', '<p>Odpowiada za kulturę i sport.</p>', 'Władze miasta', 2),
 (3, 'Przewodniczący Rady', 'Piotr Wiśniewski', 'NULL', '<p>Dyżury w poniedziałki 15:00-17:00.</p>', 'Rada Miasta', 3),
 (4, 'Radna', 'Maria Zielińska', 'radna.png', '<p>Komisja oświaty.</p>', 'Rada Miasta', 4);
