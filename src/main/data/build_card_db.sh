#!/bin/sh
# Builds src/main/assets/data/mtg_doctor_db.jpg, the card database asset that MTGLocalDatabaseHelper unzips:
# a zip holding one SQLite file (mtg_doctor_db.db) made from mtg_doctor_db.sql. Fixed entry date, so reruns match.
set -e
cd "$(dirname "$0")"
python3 - <<'PY'
import os, sqlite3, tempfile, zipfile
tmp = tempfile.mkdtemp()
db = os.path.join(tmp, "mtg_doctor_db.db")
con = sqlite3.connect(db)
con.executescript(open("mtg_doctor_db.sql", encoding="utf-8").read())
con.commit()
con.execute("VACUUM")
con.close()
os.makedirs("../assets/data", exist_ok=True)
with zipfile.ZipFile("../assets/data/mtg_doctor_db.jpg", "w") as z:
    z.writestr(zipfile.ZipInfo("mtg_doctor_db.db", (1980, 1, 1, 0, 0, 0)), open(db, "rb").read(), zipfile.ZIP_DEFLATED)
os.remove(db)
os.rmdir(tmp)
PY
