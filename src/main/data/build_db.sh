#!/bin/sh
# Builds the database assets that the app unzips on first use: src/main/assets/data/NAME.jpg, a zip holding one
# SQLite file (NAME.db) made from NAME.sql. NAME is mtg_doctor_db (cards, MTGLocalDatabaseHelper) or mtg_rules
# (rules, MTGRulesDBHelper); with no argument both are built. Fixed entry date, so reruns match.
set -e
cd "$(dirname "$0")"
for name in ${1:-mtg_doctor_db mtg_rules}; do
python3 - "$name" <<'PY'
import os, sqlite3, sys, tempfile, zipfile
name = sys.argv[1]
tmp = tempfile.mkdtemp()
db = os.path.join(tmp, name + ".db")
con = sqlite3.connect(db)
con.executescript(open(name + ".sql", encoding="utf-8").read())
con.commit()
con.execute("VACUUM")
con.close()
os.makedirs("../assets/data", exist_ok=True)
with zipfile.ZipFile("../assets/data/" + name + ".jpg", "w") as z:
    z.writestr(zipfile.ZipInfo(name + ".db", (1980, 1, 1, 0, 0, 0)), open(db, "rb").read(), zipfile.ZIP_DEFLATED)
os.remove(db)
os.rmdir(tmp)
PY
done
