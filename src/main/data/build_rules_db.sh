#!/bin/sh
# Builds src/main/assets/data/mtg_rules.jpg, the rules database asset that MTGRulesDBHelper unzips:
# a zip holding one SQLite file (mtg_rules.db) made from mtg_rules.sql. Fixed entry date, so reruns match.
set -e
cd "$(dirname "$0")"
python3 - <<'PY'
import os, sqlite3, tempfile, zipfile
tmp = tempfile.mkdtemp()
db = os.path.join(tmp, "mtg_rules.db")
con = sqlite3.connect(db)
con.executescript(open("mtg_rules.sql", encoding="utf-8").read())
con.commit()
con.execute("VACUUM")
con.close()
os.makedirs("../assets/data", exist_ok=True)
with zipfile.ZipFile("../assets/data/mtg_rules.jpg", "w") as z:
    z.writestr(zipfile.ZipInfo("mtg_rules.db", (1980, 1, 1, 0, 0, 0)), open(db, "rb").read(), zipfile.ZIP_DEFLATED)
os.remove(db)
os.rmdir(tmp)
PY
