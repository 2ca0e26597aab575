-- User database (asset db_user.zip, file db_user_v3.sqlite), built by build/data.py.
-- Items: the user's favourites as (id, view type). News: synced from the server, dates in Unix
-- seconds. Version: the row of type 2 is updated after each news sync.
CREATE TABLE Items (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, type INTEGER);

CREATE TABLE News (id INTEGER PRIMARY KEY, title TEXT, description TEXT, date INTEGER, lead TEXT,
 removed INTEGER DEFAULT 0, update_date INTEGER, photo TEXT, photo_path TEXT);
INSERT INTO News VALUES
 (1, 'Otwarcie sezonu żeglarskiego', '<p>W sobotę na przystani miejskiej odbędzie się uroczyste otwarcie sezonu. Zapraszamy wszystkich miłośników żeglarstwa na pokazy i rejsy próbne.</p>',
  1764900000, 'Zapraszamy na przystań w sobotę.', 0, 1764900000, 'sezon.jpg', 'http://guide-files.example/mobile/media/n/sezon.jpg'),
 (2, 'Nowa ścieżka rowerowa', '<p>Oddano do użytku ścieżkę rowerową wzdłuż bulwaru.</p>',
  1764950000, 'Ścieżka wzdłuż bulwaru już otwarta.', 0, 1764950000, 'sciezka.jpg', 'http://guide-files.example/mobile/media/n/sciezka.jpg');

CREATE TABLE Version (type INTEGER, number_version INTEGER);
INSERT INTO Version VALUES (2, 0);
