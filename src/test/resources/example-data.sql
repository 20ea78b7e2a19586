CREATE TABLE IF NOT EXISTS person (id INT PRIMARY KEY, name VARCHAR(50), city VARCHAR(50));
MERGE INTO person KEY (id) VALUES (1, 'Li Lei', 'Beijing'), (2, 'Han Meimei', 'Shanghai'), (3, 'Wang Li', NULL);
