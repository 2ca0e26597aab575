#!/usr/bin/env python3
"""Builds the data assets from their readable sources in src/main/data.

Usage: python3 build/data.py <assets_dir>   (called by build/aapt.sh)

Writes into <assets_dir>:
  db_<NAME>.zip          first entry db_<NAME>.db, the guide database built from guide.sql
  db_user.zip            first entry db_user_v3.sqlite, built from user.sql
  db_creation_date.txt   the guide database version (version.number_version, Unix seconds)
  pic<NAME>.zip          flat zip of the pictures the database names: <id>_<view_type>.png per
                         object, peoples_thumb_<photo>, events_thumb_<photo> and the local images
                         of the HTML texts; each is a placeholder PNG from src/main/data/pictures
"""
import os
import re
import sqlite3
import sys
import tempfile
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DATA = os.path.join(ROOT, 'src', 'main', 'data')
PICTURES = os.path.join(DATA, 'pictures')
NAME = 'ostroda'  # meta-data pl.wm.coreguide.metadatainfo.databaseName
DATE = (2025, 1, 1, 0, 0, 0)  # fixed zip entry time, so the assets are the same on every build


def build_db(sql_paths, out_path):
    """Creates the SQLite file out_path by running the SQL scripts in order."""
    if os.path.exists(out_path):
        os.remove(out_path)
    con = sqlite3.connect(out_path)
    try:
        for path in sql_paths:
            with open(path, encoding='utf-8') as f:
                con.executescript(f.read())
        con.commit()
    finally:
        con.close()


def write_zip(zip_path, entries):
    """entries: (name in zip, source file) pairs, written flat in this order."""
    with zipfile.ZipFile(zip_path, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, source in entries:
            info = zipfile.ZipInfo(name, DATE)
            info.compress_type = zipfile.ZIP_DEFLATED
            with open(source, 'rb') as f:
                z.writestr(info, f.read())


def pictures(db_path):
    """(file name, placeholder PNG) for every picture the guide database refers to."""
    con = sqlite3.connect(db_path)
    names = {}
    for oid, vt, main in con.execute(
            'SELECT o.id, o.view_type, s.id_main FROM objects o'
            ' JOIN subcategories s ON s.id = o.id_subcategory ORDER BY o.view_type, o.id'):
        names['%d_%d.png' % (oid, vt)] = 'thumb_%d.png' % main
    for (photo,) in con.execute("SELECT photo FROM peoples WHERE photo IS NOT NULL AND photo <> 'NULL'"):
        names['peoples_thumb_' + photo] = 'person.png'
    for (photo,) in con.execute("SELECT photo FROM events WHERE photo IS NOT NULL AND photo <> 'NULL'"):
        names['events_thumb_' + photo] = 'event.png'
    html = con.execute('SELECT content FROM documents UNION ALL SELECT description FROM communities'
                       ' UNION ALL SELECT description FROM peoples UNION ALL SELECT description FROM events'
                       ' UNION ALL SELECT description FROM objects').fetchall()
    con.close()
    for (text,) in html:
        for src in re.findall(r'src="([^"]+)"', text or ''):
            if not re.match(r'[a-z]+:', src) or src.startswith('file://'):
                names[os.path.basename(src)] = 'picture.png'
    return [(name, os.path.join(PICTURES, source)) for name, source in sorted(names.items())]


def main(assets):
    os.makedirs(assets, exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        guide = os.path.join(tmp, 'db_%s.db' % NAME)
        build_db([os.path.join(DATA, 'guide.sql')], guide)
        user = os.path.join(tmp, 'db_user_v3.sqlite')
        build_db([os.path.join(DATA, 'user.sql')], user)

        write_zip(os.path.join(assets, 'db_%s.zip' % NAME), [('db_%s.db' % NAME, guide)])
        write_zip(os.path.join(assets, 'db_user.zip'), [('db_user_v3.sqlite', user)])
        con = sqlite3.connect(guide)
        version = con.execute('SELECT MAX(number_version) FROM version').fetchone()[0]
        con.close()
        with open(os.path.join(assets, 'db_creation_date.txt'), 'w') as f:
            f.write('%d\n' % version)
        write_zip(os.path.join(assets, 'pic%s.zip' % NAME), pictures(guide))


if __name__ == '__main__':
    if len(sys.argv) != 2:
        sys.exit('usage: data.py <assets_dir>')
    main(sys.argv[1])
