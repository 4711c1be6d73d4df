#include <stdio.h>

int fact(int n)
{
	if (n <= 1)
		return 1;
	return n * fact(n - 1);
}

int fib(int n)
{
	if (n < 2)
		return n;
	return fib(n - 1) + fib(n - 2);
}

int gcd(int a, int b)
{
	if (a == b)
		return a;
	if (a > b)
		return gcd(a - b, b);
	return gcd(a, b - a);
}

int main(void)
{
	int n;
	int m;
	scanf("%i", &n);
	scanf("%i", &m);
	printf("fact %i\n", fact(n));
	printf("fib %i\n", fib(n));
	printf("gcd %i\n", gcd(n, m));
	return 0;
}
